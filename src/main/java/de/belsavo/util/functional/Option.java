package de.belsavo.util.functional;

import com.google.common.base.Function;

import de.belsavo.util.Precondition;

import java.io.Serializable;

/**
 * Represents a extensional collection that may contain an element of type T, called {@code content}.
 * This enables null-free programming.
 */
public class Option<T> implements Serializable {

	/**
	 * Serialization only keeps content if T's runtime value is serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null exactly when hasContent is false; the constructors keep this pair in step.
	 */
	private final T content;
	private final boolean hasContent;

	public static <T> Option<T> none() {
		return new Option<T>();
	}

	private Option() {
		super();
		content = null;
		hasContent = false;
	}

	public static <A> Option<A> some(A content) {
		return new Option<A>(content);
	}

	private Option(T content) {
		super();
		// Null is rejected here; use maybe for values that may be null.
		Precondition.requireNotNull(content, "Option content may not be null");
		this.content = content;
		hasContent = true;
	}
	
	public static <T> Option<T> maybe(T content) {
		// Null becomes none(), any other value becomes some(value).
		return content == null ? Option.<T>none() : Option.some(content);
	}

	public static <T> Option<T> fromScala(scala.Option<T> option) {
		// get() is only called on a non-empty Scala option.
		return option.isEmpty() ? Option.<T>none() : Option.some(option.get());
	}

	public boolean isSome() {
		return hasContent;
	}

	public boolean isNone() {
		return !isSome();
	}

	/**
	 * @throws IllegalStateException if this option has no content
	 */
	public T some() {
		Precondition.requireState(hasContent, "this option has no content");
		return content;
	}
	
	/**
	 * @param elseValue value to return if this option has no content
	 */
	public T getOrElse(T elseValue) {
		return hasContent ? content : elseValue;
	}

	/**
	 * Apply a {@link SideEffect} on content, if any.
	 * 
	 * @param effect the {@link SideEffect} to evoke
	 */
	public void evoke(SideEffect<? super T> effect) {
		if (hasContent) {
			effect.apply(content);
		}
	}

	/**
	 * For compatibility with Scala.
	 */
	public scala.Option<T> asScala() {
		// content is never null for Some, so this always gives a Scala Some.
		return isSome() ? scala.Option.apply(some()) : scala.Option.<T> empty();
	}

	/**
	 * If {@code f} is a {@link Function}, map {@code f} over this option's
	 * content and return the instance containing the result of this
	 * application. If this option contains no element, return an empty
	 * instance.
	 * 
	 * @param f the function to apply to this option's content
	 * @return an option containing the result of the application of {@code f}
	 *         to this option's content
	 */
	public <A> Option<A> map(Function<T, A> f) {
		if (hasContent) {
			// A null result from f is rejected by the constructor's precondition.
			return some(f.apply(content));
		}
		return none();
	}

	@Override
	public String toString() {
		if (isSome()) {
			return String.format("Some(%s)", some());
		}
		return "None()";
	}

	// reflexivity, symmetricity, transitivity and consistency satisfied
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Option)) {
			return false;
		}

		Option<?> other = (Option<?>) obj;
		if (isNone()) {
			return other.isNone();
		} else if (other.isNone()) {
			return false;
		}
		// Two Somes are equal when their contents are equal, whatever their declared type.
		return some().equals(other.some());
	}

	@Override
	public int hashCode() {
		if (isSome()) {
			return some().hashCode();	
		}
		// All None instances are equal, so they share one constant hash.
		return 42;	
	}

}
