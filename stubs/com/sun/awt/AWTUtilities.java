/*
 * Stand-in for the JDK's com.sun.awt.AWTUtilities, which JDK 11 removed. It is not the JDK's class:
 * it has only the nine static methods and the Translucency enum that
 * de.belsavo.util.gui.AWTUtilities looks up, and hands each on to java.awt.Window and
 * GraphicsDevice. It is on the compile and test class paths, but not in the library's jar.
 */
package com.sun.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice.WindowTranslucency;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.Window;

public final class AWTUtilities {

	/** In the order that de.belsavo.util.gui.AWTUtilities maps them. */
	public enum Translucency {
		PERPIXEL_TRANSPARENT, TRANSLUCENT, PERPIXEL_TRANSLUCENT
	}

	private AWTUtilities() {
	}

	public static float getWindowOpacity(Window window) {
		return window.getOpacity();
	}

	public static Shape getWindowShape(Window window) {
		return window.getShape();
	}

	public static boolean isTranslucencyCapable(GraphicsConfiguration configuration) {
		return configuration.isTranslucencyCapable();
	}

	public static boolean isTranslucencySupported(Translucency translucency) {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.isWindowTranslucencySupported(WindowTranslucency.valueOf(translucency.name()));
	}

	public static boolean isWindowOpaque(Window window) {
		return window.isOpaque();
	}

	public static void setComponentMixingCutoutShape(Component component, Shape shape) {
		component.setMixingCutoutShape(shape);
	}

	public static void setWindowOpacity(Window window, float opacity) {
		window.setOpacity(opacity);
	}

	/** A window is opaque when its background colour is. */
	public static void setWindowOpaque(Window window, boolean isOpaque) {
		final Color background = window.getBackground() == null ? Color.WHITE : window.getBackground();
		window.setBackground(new Color(background.getRed(), background.getGreen(), background.getBlue(), isOpaque ? 255 : 0));
	}

	public static void setWindowShape(Window window, Shape shape) {
		window.setShape(shape);
	}
}
