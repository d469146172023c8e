/*
 * Wraps a collection so that it stays shared until the first mutating call. At that point the
 * wrapper replaces its delegate with its own copy of the same kind and writes only to that copy.
 * Reads, equals, hashCode and toString go straight to the delegate. Copies come from performCopy,
 * which tries a reflective copy constructor, or a no-argument constructor when the content is
 * empty, before falling back to fixed implementations that keep comparators and enum types. The
 * iterator postpones copying until remove is called, then repeats its position on the copy.
 */
package de.belsavo.util.collection;

import de.belsavo.util.InvalidAssumptionException;
import de.belsavo.util.Precondition;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Lazy copy wrapper
 *
 * Wrapped {@link java.util.Collection}s are copied as soon as write operations are called
 *
 */
public final class CopyOnWriteCollection<E> implements Collection<E>, Serializable {

      private static final long serialVersionUID = 2L;

      /**
       * Holds the wrapped collection until the first write and this wrapper's own copy afterwards;
       * until then, reads also see changes made to the original through other references.
       */
      private Collection<E> delegate;
      /**
       * True once delegate is a copy owned by this wrapper. wrap resets it to false on a wrapper
       * it unwraps, so that wrapper copies again before its next write.
       */
      private boolean copied;

      private CopyOnWriteCollection(Collection<E> collectionToWrap) {
            delegate = collectionToWrap;
            copied = false;
      }

      /**
       * Nothing is copied here, so wrapping costs nothing until a write happens.
       */
      public static <T> CopyOnWriteCollection<T> wrap(Collection<T> collectionToWrap) {
            Precondition.requireNotNull(collectionToWrap, "wrapped collection must not be null");

            // Unwraps another wrapper so wrappers never nest; both wrappers then share that delegate
            // and treat it as not yet their own, so either one copies it before its next write.
            if (collectionToWrap instanceof CopyOnWriteCollection) {
                  ((CopyOnWriteCollection<T>) collectionToWrap).copied = false;
                  return new CopyOnWriteCollection<T>(((CopyOnWriteCollection<T>) collectionToWrap).delegate);
            } else {
                  return new CopyOnWriteCollection<T>(collectionToWrap);
            }
      }

      public boolean add(E e) {
            // Every mutator calls performCopy first, so the collection passed to wrap is never
            // written through this wrapper.
            performCopy();

            return delegate.add(e);
      }

      public boolean addAll(Collection<? extends E> c) {
            performCopy();

            return delegate.addAll(c);
      }

      public void clear() {
            // clear skips copying content it would discard anyway: an unowned delegate is simply
            // replaced by an empty collection of matching kind.
            if (!copied) {
                  delegate = instantiateEmptyCollection();
                  copied = true;
            } else {
                  delegate.clear();
            }
      }

      public boolean contains(Object o) {
            return delegate.contains(o);
      }

      public boolean containsAll(Collection<?> c) {
            return delegate.containsAll(c);
      }

      public boolean isEmpty() {
            return delegate.isEmpty();
      }

      public Iterator<E> iterator() {
            final Iterator<E> iterator = delegate.iterator();
            // An owned delegate may be modified directly, so its own iterator is returned
            // unchanged.
            if (copied) {
                  return iterator;
            }
            // Removing through an iterator of a collection not yet copied copies it first, then
            // removes the same element from the copy: from a set by value, from any other
            // collection through an iterator of the copy at the same position.
            return new Iterator<E>() {
                  private Iterator<E> current = iterator;
                  private E last;
                  // position counts next calls, so after n calls the last returned element is the
                  // n-th. removable rejects a remove before next or a second remove in a row, as
                  // the Iterator contract requires.
                  private int position;
                  private boolean removable;

                  public boolean hasNext() {
                        return current.hasNext();
                  }

                  public E next() {
                        last = current.next();
                        position++;
                        removable = true;
                        return last;
                  }

                  public void remove() {
                        if (current == iterator) {
                              if (!removable) {
                                    throw new IllegalStateException();
                              }
                              removable = false;
                              performCopy();
                              // A set copy may iterate in another order, so the element is removed
                              // by value and iteration continues on the original iterator; a later
                              // remove takes this path again against the already copied set.
                              if (delegate instanceof Set) {
                                    delegate.remove(last);
                                    return;
                              }
                              // Example: after three next calls on a list, a fresh iterator over
                              // the copy is advanced three times, so current.remove below drops
                              // that same third element. From then on current is the copy's
                              // iterator, and hasNext, next and remove go straight to it.
                              current = delegate.iterator();
                              for (int i = 0; i < position; i++) {
                                    current.next();
                              }
                        }
                        current.remove();
                  }
            };
      }

      public boolean remove(Object o) {
            performCopy();

            return delegate.remove(o);
      }

      public boolean removeAll(Collection<?> c) {
            performCopy();

            return delegate.removeAll(c);
      }

      public boolean retainAll(Collection<?> c) {
            performCopy();

            return delegate.retainAll(c);
      }

      public int size() {
            return delegate.size();
      }

      public Object[] toArray() {
            return  delegate.toArray();
      }

      public <T> T[] toArray(T[] a) {
            return delegate.toArray(a);
      }

    private void performCopy() {
            if (!copied) {
                  // Empty content goes through instantiateEmptyCollection, which also maps the
                  // shared empty list and set to growable collections; non-empty content is
                  // copied.
                  delegate = delegate.isEmpty() ? instantiateEmptyCollection() : instantiateCollection();
                  copied = true;
            }
      }

      /**
       * Copies the content, preferring a public constructor of the delegate's runtime class whose
       * only parameter is exactly Collection, as ArrayList and HashSet have. A constructor taking
       * a subtype does not match, and without a match appropriateImplementation is used.
       */
      private Collection<E> instantiateCollection() {
            // The constructor search would find TreeSet(Collection) first and lose the comparator.
            if (keepsItsOwnOrder()) {
                  return appropriateImplementation();
            }
            // PriorityQueue is left to this search; its Collection constructor keeps the
            // comparator when the argument is a PriorityQueue.
            for (Constructor<?> constructor : delegate.getClass().getConstructors()) {
                  Class<?>[] parameters = constructor.getParameterTypes();
                  if (parameters.length == 1 && parameters[0] == Collection.class) {
                        @SuppressWarnings("unchecked")
                        Constructor<Collection<E>> immutableConstructor = (Constructor<Collection<E>>) constructor;
                        return newInstance(immutableConstructor, delegate);
                  }
            }

            return appropriateImplementation();
      }

      /**
       * Sorted sets carry a comparator and enum sets an element type, which a generic constructor
       * cannot be relied on to keep, so both always take the explicit paths.
       */
      private boolean keepsItsOwnOrder() {
            return delegate instanceof SortedSet || delegate instanceof EnumSet;
      }

      @SuppressWarnings("unchecked")
      private Collection<E> appropriateImplementation() {
            // The order of checks matters: SortedSet is tested before Set because every sorted set
            // is a set. Other sets become a LinkedHashSet and anything else an ArrayList, both
            // keeping the delegate's iteration order, on which the iterator's positional remove
            // relies for non-sets.
            if (delegate instanceof EnumSet) {
                  return copyAsEnumSet((EnumSet<?>) delegate);
            } else if (delegate instanceof SortedSet) {
                  // A null comparator stays null, so a naturally ordered set stays naturally
                  // ordered.
                  SortedSet<E> set = new TreeSet<>(((SortedSet<E>) delegate).comparator());
                  set.addAll(delegate);
                  return set;
            } else if (delegate instanceof Set) {
                  return new LinkedHashSet<>(delegate);
            } else {
                  return new ArrayList<>(delegate);
            }
      }

      @SuppressWarnings({ "unchecked", "rawtypes" })
      private static <E> Collection<E> copyAsEnumSet(EnumSet<?> set) {
            // The raw cast lets EnumSet.copyOf take a wildcard-typed set. Because the EnumSet
            // overload is chosen, this also works on an empty set, where copyOf of a plain
            // Collection would throw.
            return EnumSet.copyOf((EnumSet) set);
      }

      private Collection<E> instantiateEmptyCollection() {
            // These identity checks catch the shared constants returned by Collections.emptyList
            // and Collections.emptySet.
            if (delegate == Collections.EMPTY_LIST) {
                  return new ArrayList<>();
            } else if (delegate == Collections.EMPTY_SET) {
                  return new LinkedHashSet<>();
            } else if (keepsItsOwnOrder() || delegate instanceof PriorityQueue) {
                  // PriorityQueue's no-argument constructor would lose the comparator, too.
                  return appropriateEmptyImplementation();
            } else {
                  // Any public no-argument constructor of the runtime class is used, such as that
                  // of HashSet or LinkedList; without one, the fixed fallbacks below apply.
                  for (Constructor<?> constructor : delegate.getClass().getConstructors()) {
                        if (constructor.getParameterTypes().length == 0) {
                              @SuppressWarnings("unchecked")
                              Constructor<Collection<E>> collectionConstructor = (Constructor<Collection<E>>) constructor;
                              return newInstance(collectionConstructor);
                        }
                  }

                  return appropriateEmptyImplementation();
            }
      }

      /**
       * Builds the empty counterparts of appropriateImplementation: an enum set is copied and then
       * cleared to keep its element type, and sorted sets and priority queues get a new instance
       * with the same comparator.
       */
      @SuppressWarnings("unchecked")
      private Collection<E> appropriateEmptyImplementation() {
            if (delegate instanceof EnumSet) {
                  Collection<E> set = copyAsEnumSet((EnumSet<?>) delegate);
                  set.clear();
                  return set;
            } else if (delegate instanceof SortedSet) {
                  return new TreeSet<>(((SortedSet<E>) delegate).comparator());
            } else if (delegate instanceof PriorityQueue) {
                  return new PriorityQueue<>(((PriorityQueue<E>) delegate).comparator());
            } else if (delegate instanceof Set) {
                  return new LinkedHashSet<>();
            } else {
                  return new ArrayList<>();
            }
      }

      /**
       * Reflective failures are rethrown unchecked. An exception thrown by the constructor itself
       * arrives wrapped in InvocationTargetException and ends up as the cause of the
       * RuntimeException.
       */
      private static <E> Collection<E> newInstance(Constructor<? extends Collection<E>> constructor, Object... parameters) {
            try {
                  return constructor.newInstance(parameters);
            } catch (InstantiationException exc) {
                  throw new InvalidAssumptionException("class of an instance can never be abstract", exc);
            } catch (IllegalAccessException exc) {
                  throw new InvalidAssumptionException("public constructor is always accessible", exc);
            } catch (InvocationTargetException exc) {
                  throw new RuntimeException("exception while trying to copy an empty collection on write", exc);
            }
      }

      @Override
      public boolean equals(Object obj) {
            if (obj == this) {
                  return true;
            }

            // Only delegates are compared, so a wrapper equals another wrapper or a plain
            // collection whenever the delegate's own equals says so; hashCode uses the same
            // delegate and stays consistent with this.
            if (!(obj instanceof CopyOnWriteCollection)) {
                  return delegate.equals(obj);
            }

            return delegate.equals(((CopyOnWriteCollection<?>) obj).delegate);
      }

      @Override
      public int hashCode() {
            return delegate.hashCode();
      }

      @Override
      public String toString() {
            return delegate.toString();
      }
}
