/*
 * Wraps an object behind a dynamic proxy for one of its interfaces so that, when console debug
 * logging is configured, each call is printed to standard output with its calling site and
 * arguments before being forwarded to the object. Whether to print is decided once, when the enum
 * is initialised, by reading log.properties from the working directory, so later changes to that
 * file have no effect. treatedAs fixes and checks the interface, and wrap on the returned builder
 * then creates the proxy around the target.
 */
package de.belsavo.util;

import de.belsavo.util.collection.CollectionUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Properties;

/**
 * Has no constants and serves only as a holder for static members.
 */
public enum LoggingAspect {
    ;

    private static final String DEBUG = "DEBUG";
    private static final String LOG4J_CONSOLE_APPENDER_THRESHOLD = "log4j.appender.stdout.Threshold";
    /**
     * Computed during class initialisation, so an IllegalStateException from the parser makes
     * initialising this enum fail rather than merely disabling output.
     */
    private static final boolean debugEnabled = parseLogProperties();

    /**
     * StatisticsAspect also calls this to derive its own flag with the same rule.
     */
    static boolean parseLogProperties() {
        FileInputStream stream = null;
        Properties prop = new Properties();
        try {
            stream = new FileInputStream("log.properties");
            prop.load(stream);
        } catch (FileNotFoundException e) {
            // A missing file just means no debug output, while any other read or close failure is
            // treated as fatal.
            return false;
        } catch (IOException e) {
            throw new IllegalStateException("Could not determine log level", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException exc) {
                    throw new IllegalStateException("Could not determine log level", exc);
                }
            }
        }
        // Only the exact value "DEBUG" enables output, and an absent key defaults to the empty
        // string, so a value of "debug" yields false.
        return prop.getProperty(LOG4J_CONSOLE_APPENDER_THRESHOLD, "").equals(DEBUG);
    }

    /** Use as follows:
     *  XWikiUserTransactionFactory txFactory =
     *      LoggingAspect.treatedAs(XWikiUserTransactionFactory.class)
     *          .wrap(new XWikiUserTransactionFactory());
     */
    public static <I> WrappedAs<I> treatedAs(final Class<I> type) {
        return new WrappedAs<I>(type);
    }

    public static class WrappedAs<I> {
        private final Class<I> type;

        private WrappedAs(final Class<I> type) {
            this.type = type;
            // Classes are rejected at once, because Proxy can only implement interfaces.
            typeMustBeAnInterface();
        }

        @SuppressWarnings("unchecked")
        public I wrap(final I object) {
            final InvocationHandler handler = createInvocationHandlerFor(object);
            final Object proxy = Proxy.newProxyInstance(classLoader(), new Class<?>[] { type }, handler);
            // The proxy implements only this interface, so methods of the object outside it cannot
            // be reached through the proxy.
            return type.cast(proxy);
        }

        private static ClassLoader classLoader() {
            return LoggingAspect.class.getClassLoader();
        }

        private void typeMustBeAnInterface() {
            if (! type.isInterface()) {
                throw new IllegalArgumentException(String.format("type %s must be an interface", type));
            }
        }

        private static InvocationHandler createInvocationHandlerFor(final Object object) {
            return new InvocationHandler() {
                @Override
                public Object invoke(final Object proxy, final Method method, final Object[] args) throws Exception {
                    if (debugEnabled)
                        log(Caller.ofThisInvocation(), method, args);
                    try {
                        // Reflection wraps anything the target throws, so the cause is unwrapped
                        // and callers see the target's own exception or error as if no proxy were
                        // present.
                        return method.invoke(object, args);
                    } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof Exception)
                            throw (Exception)e.getCause();
                        else
                            throw (Error)e.getCause();
                    }
                }

                private String className() {
                    // Anonymous classes have an empty simple name, so their binary name, such as
                    // Outer$1, is printed instead.
                    if (object.getClass().isAnonymousClass())
                        return object.getClass().getName();
                    else
                        return object.getClass().getSimpleName();
                }

                private void log(final StackTraceElement element, final Method method, final Object[] args) {
                    final String caller = String.format("%s.%s:%s", element.getClassName(), element.getMethodName(), element.getLineNumber());
                    final String invocation = String.format("%s.%s(%s)", className(), method.getName(), CollectionUtils.toCSV(Arrays.asList(Nullsafe.array(args))));
                    final String currentThread = Thread.currentThread().getName();
                    // A line reads, for example, "DEBUG [main] app.Service.run:42 - Calling
                    // Impl.save(...)" and is written straight to standard output, not through a
                    // logger.
                    final String line = String.format("DEBUG [%s] %s - Calling %s", currentThread, caller, invocation);
                    System.out.println(line);
                }
            };
        }
    }
}
