package de.belsavo.util.gui;

import com.google.common.base.Function;

import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Interface for aggregation of clipping.
 */
public interface Clippable {
	
	/**
	 * The function takes a Rectangle and returns the Shape to clip to.
	 */
	void setClip(Function<Rectangle, Shape> shapeFunction);
	
}
