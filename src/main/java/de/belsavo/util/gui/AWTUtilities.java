/*
 * Exposes the platform's com.sun.awt.AWTUtilities window-shaping and translucency calls through
 * reflection, so this code never refers to that class directly. The single WRAPPER instance looks
 * up the class, its nested Translucency enum and nine static methods once, in its constructor.
 * Each public method then passes its arguments through invoke and casts the result back. Failures
 * during lookup or invocation are rethrown as AWTUtilitiesException.
 */
package de.belsavo.util.gui;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Shape;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public enum AWTUtilities {
   
   /**
    * Sole instance. Its construction runs during enum initialization and does all the reflective
    * lookups, so a missing platform class shows up when this enum is first used.
    */
   WRAPPER;
   
   /**
    * Mirrors the platform Translucency enum by position: constants 0, 1 and 2 of the platform enum
    * are taken in that order, so this declaration order must match the platform's. Initializing
    * this enum also initializes WRAPPER.
    */
   public enum Translucency {
      PERPIXEL_TRANSPARENT(WRAPPER.translucencyClass.getEnumConstants()[0]),
      TRANSLUCENT(WRAPPER.translucencyClass.getEnumConstants()[1]),
      PERPIXEL_TRANSLUCENT(WRAPPER.translucencyClass.getEnumConstants()[2]);
      
      private final Object value;
      
      private Translucency(Object value) {
         this.value = value;
      }
   }
   
   public static class AWTUtilitiesException extends RuntimeException {
      
      AWTUtilitiesException(Exception cause) {
         super("error in wrapping the AWTUtilities class", cause);
      }
   }
   
   private final Class<?> utilsClass;
   
   private final Class<?> translucencyClass;
   
   private final Method getWindowOpacity;
   private final Method getWindowShape;
   private final Method isTranslucencyCapable;
   private final Method isTranslucencySupported;
   private final Method isWindowOpaque;
   private final Method setComponentMixingCutoutShape;
   private final Method setWindowOpacity;
   private final Method setWindowOpaque;
   private final Method setWindowShape;
   
   private AWTUtilities() {
      try {
         utilsClass = Class.forName("com.sun.awt.AWTUtilities");
         translucencyClass = Class.forName("com.sun.awt.AWTUtilities$Translucency");
         getWindowOpacity = utilsClass.getMethod("getWindowOpacity", Window.class);
         getWindowShape = utilsClass.getMethod("getWindowShape", Window.class);
         isTranslucencyCapable = utilsClass.getMethod("isTranslucencyCapable", GraphicsConfiguration.class);
         // The parameter type is the platform enum class, so the argument must be one of its
         // constants; isTranslucencySupported supplies one through Translucency.value.
         isTranslucencySupported = utilsClass.getMethod("isTranslucencySupported", translucencyClass);
         isWindowOpaque = utilsClass.getMethod("isWindowOpaque", Window.class);
         setComponentMixingCutoutShape = utilsClass.getMethod("setComponentMixingCutoutShape", Component.class, Shape.class);
         setWindowOpacity = utilsClass.getMethod("setWindowOpacity", Window.class, float.class);
         setWindowOpaque = utilsClass.getMethod("setWindowOpaque", Window.class, boolean.class);
         setWindowShape = utilsClass.getMethod("setWindowShape", Window.class, Shape.class);
      } catch (ClassNotFoundException exc) {
         throw new AWTUtilitiesException(exc);
      } catch (NoSuchMethodException exc) {
         throw new AWTUtilitiesException(exc);
      }
   }
   
   public float getWindowOpacity(Window w) {
      // Method.invoke boxes the primitive float result into a Float, which is why the cast type is
      // Float.class.
      return invoke(Float.class, getWindowOpacity, w).floatValue();
   }
   
   public Shape getWindowShape(Window w) {
      return invoke(Shape.class, getWindowShape, w);
   }
   
   public boolean isTranslucencyCapable(GraphicsConfiguration gc) {
      return invoke(Boolean.class, isTranslucencyCapable, gc).booleanValue();
   }
   
   public boolean isTranslucencySupported(Translucency t) {
      return invoke(Boolean.class, isTranslucencySupported, t.value).booleanValue();
   }
   
   public boolean isWindowOpaque(Window w) {
      return invoke(Boolean.class, isWindowOpaque, w).booleanValue();
   }
   
   public void setComponentMixingCutoutShape(Component c, Shape s) {
      invoke(Void.class, setComponentMixingCutoutShape, c, s);
   }
   
   public void setWindowOpacity(Window w, float opacity) {
      invoke(Void.class, setWindowOpacity, w, opacity);
   }
   
   public void setWindowOpaque(Window w, boolean isOpaque) {
      invoke(Void.class, setWindowOpaque, w, isOpaque);
   }
   
   public void setWindowShape(Window w, Shape s) {
      invoke(Void.class, setWindowShape, w, s);
   }
   
   /**
    * Calls the static method with a null receiver and casts the result to type. For void methods
    * the result is null, and Void.class.cast(null) returns null. A checked reflection exception
    * from the call is wrapped, with the original kept as its cause.
    */
   private static <T> T invoke(Class<T> type, Method method, Object... args) {
      try {
         return type.cast(method.invoke(null, args));
      } catch (InvocationTargetException exc) {
         throw new AWTUtilitiesException(exc);
      } catch (IllegalAccessException exc) {
         throw new AWTUtilitiesException(exc);
      }
   }
}
