// Stand-in for the Fragmentation library's ReverseHorizontalAnimator (no animation is played; see FragmentAnimator).
package me.yokeyword.fragmentation.anim;

public class ReverseHorizontalAnimator extends FragmentAnimator {
}
