// Stand-in for the Fragmentation library's FragmentAnimator. This stand-in plays no animations:
// the class and its subclasses only name the kind a fragment asks for.
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
}
