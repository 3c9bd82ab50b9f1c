/*
 * Produces each next image Transition from the drawable bounds and viewport.
 */
package com.talriza.chess;

import android.graphics.RectF;

import com.flaviofaria.kenburnsview.Transition;

public interface TransitionGenerator {

	Transition generateNextTransition(RectF drawableBounds, RectF viewport);

}
