package de.belsavo.util.functional;

/**
 * A {@link SideEffect} whose subclasses say what happens in {@link #occur(Object)}.
 */
public abstract class BasicSideEffect<T> implements SideEffect<T> {

	@Override
	public final void apply(T value) {
		occur(value);
	}

	protected abstract void occur(T value);
}
