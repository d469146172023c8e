package de.belsavo.util.functional;

import de.belsavo.util.Precondition;

import java.io.Serializable;

/**
 * Holds either a left value of type A or a right value of type B, for Java callers; built with
 * {@link #left(Object)} or {@link #right(Object)}.
 */
public final class Either<A, B> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final A left;
	private final B right;
	private final boolean isLeft;

	private Either(A left, B right, boolean isLeft) {
		this.left = left;
		this.right = right;
		this.isLeft = isLeft;
	}

	public static <A, B> Either<A, B> left(A left) {
		return new Either<A, B>(left, null, true);
	}

	public static <A, B> Either<A, B> right(B right) {
		return new Either<A, B>(null, right, false);
	}

	public boolean isLeft() {
		return isLeft;
	}

	public boolean isRight() {
		return !isLeft;
	}

	/**
	 * @throws IllegalStateException if this is a right
	 */
	public A left() {
		Precondition.requireState(isLeft, "this either is no left");
		return left;
	}

	/**
	 * @throws IllegalStateException if this is a left
	 */
	public B right() {
		Precondition.requireState(!isLeft, "this either is no right");
		return right;
	}

	@Override
	public String toString() {
		return isLeft ? String.format("Left(%s)", left) : String.format("Right(%s)", right);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Either)) {
			return false;
		}
		final Either<?, ?> other = (Either<?, ?>) obj;
		return isLeft == other.isLeft && (isLeft ? equal(left, other.left) : equal(right, other.right));
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		final Object value = isLeft ? left : right;
		return (value == null ? 0 : value.hashCode()) * 2 + (isLeft ? 0 : 1);
	}
}
