package com.talriza.chess;

import android.graphics.RectF;

/**
 * Supplies the next transition from a drawable's bounds and the visible viewport.
 */
public interface TransitionGenerator {

	Transition generateNextTransition(RectF drawableBounds, RectF viewport);

}
