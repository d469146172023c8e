/*
 * Wraps an object behind a dynamic proxy for one interface and, when the console debug threshold
 * in log.properties is set, counts how often each calling site invokes each interface method. wrap
 * returns the proxy paired with a fresh GatheredStatistics that only that proxy's handler writes
 * to, so separate wraps keep separate counts. The debug flag is read once at class initialisation
 * through LoggingAspect's parser. When it is false, the proxy merely forwards calls and the counts
 * stay empty.
 */
package de.belsavo.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum StatisticsAspect {
    ;

    /**
     * Evaluated separately from LoggingAspect's flag, so log.properties is read a second time
     * under the same rule.
     */
    private static final boolean debugEnabled = LoggingAspect.parseLogProperties();

    /** Use as follows:
     *  Tuple2<XWikiContext, GatheredStatistics> xwiki = 
     *      StatisticsAspect.treatedAs(XWikiContext.class)
     *          .wrap(new XWikiContextEx());
     */
    public static <I> WrappedAs<I> treatedAs(final Class<I> type) {
        return new WrappedAs<I>(type);
    }

    public static class WrappedAs<I> {
        private final Class<I> type;

        public class GatheredStatistics {
            /**
             * Keys pair a caller site with a method name, and each value is the number of calls
             * seen for that pair.
             */
            private Map<Tuple2<String,String>,Integer> invocations = Collections.synchronizedMap(new HashMap<Tuple2<String, String>, Integer>());

            private void record(final String caller, final String callee) {
                final Tuple2<String,String> t = Tuple2.of(caller, callee);
                // An absent key starts from zero. The map's lock spans the read and the write, so
                // concurrent calls lose no count.
                synchronized (invocations) {
                    Integer cnt = invocations.get(t);
                    if (cnt == null)
                        cnt = 0;
                    // Two calls to save from app.Service.run:42 leave the key (app.Service.run:42,
                    // save) at 2.
                    invocations.put(t, cnt+1);
                }
            }

            public String stats() {
                // The live synchronized map itself is handed to the formatter, not a snapshot.
                return StatisticsAspectHelper.formatStats(invocations);
            }
        }

        private WrappedAs(final Class<I> type) {
            this.type = type;
            typeMustBeAnInterface();
        }

        @SuppressWarnings("unchecked")
        public Tuple2<I, GatheredStatistics> wrap(final I object) {
            final GatheredStatistics gs = new GatheredStatistics();
            final InvocationHandler handler = createInvocationHandlerFor(object, gs);
            final Object proxy = Proxy.newProxyInstance(classLoader(), new Class<?>[] { type }, handler);
            // The statistics object is returned alongside the proxy, because the proxy alone gives
            // the caller no way to reach its counts.
            return Tuple2.of(type.cast(proxy), gs);
        }

        private static ClassLoader classLoader() {
            return StatisticsAspect.class.getClassLoader();
        }

        private void typeMustBeAnInterface() {
            if (! type.isInterface()) {
                throw new IllegalArgumentException(String.format("type %s must be an interface", type));
            }
        }

        private InvocationHandler createInvocationHandlerFor(final Object object, final GatheredStatistics stats) {
            return new InvocationHandler() {
                @Override
                public Object invoke(final Object proxy, final Method method, final Object[] args) throws Exception {
                    if (debugEnabled)
                        record(Caller.ofThisInvocation(), method, args);
                    try {
                        // Forwarding and unwrapping match LoggingAspect, so callers receive the
                        // target's own exception or error.
                        return method.invoke(object, args);
                    } catch (final InvocationTargetException e) {
                        if (e.getCause() instanceof Exception)
                            throw (Exception)e.getCause();
                        else
                            throw (Error)e.getCause();
                    }
                }

                private void record(final StackTraceElement element, final Method method, final Object[] args) {
                    // Only the method name is recorded, so overloads sharing a name are counted
                    // together and arguments are ignored.
                    final String caller = String.format("%s.%s:%s", element.getClassName(), element.getMethodName(), element.getLineNumber());
                    stats.record(caller, method.getName());
                }
            };
        }
    }
}
