package com.elderix.anim.core;

/** A running view animation, as handed to its listener. */
public interface Animation {
}
