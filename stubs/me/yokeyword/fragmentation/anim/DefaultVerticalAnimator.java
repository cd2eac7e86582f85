// Stand-in for the Fragmentation library's DefaultVerticalAnimator (no animation is played; see FragmentAnimator).
package me.yokeyword.fragmentation.anim;

public class DefaultVerticalAnimator extends FragmentAnimator {
}
