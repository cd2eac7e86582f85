// Stand-in for the Fragmentation library's DefaultHorizontalAnimator (no animation is played; see FragmentAnimator).
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
}
