/*
 * Focus traversal policy that forwards every query to a container's previous policy. The one
 * exception is a chosen component, which it names as the container's default and initial focus
 * target while that component is showing. It is installed through
 * theComponentWithTheDefaultFocusInThe(container).shallBeThe(component), and uninstall puts the
 * delegate back.
 */
package de.belsavo.util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;

import javax.swing.LayoutFocusTraversalPolicy;

public final class ForwardingFocusTraversalPolicyWithDefault extends FocusTraversalPolicy {

	private final FocusTraversalPolicy delegate;

	private final Container containerOfDefault;

	private final Component defaultComponent;

	private ForwardingFocusTraversalPolicyWithDefault(FocusTraversalPolicy delegate, Container containerOfDefault, Component defaultComponent) {
		this.delegate = delegate;
		this.containerOfDefault = containerOfDefault;
		this.defaultComponent = defaultComponent;
	}

	public static class Builder {

		private final Container containerOfDefault;

		public Builder(Container containerOfDefault) {
			this.containerOfDefault = containerOfDefault;
		}

		/**
		 * A null container makes this a no-op. An existing wrapper is unwrapped to its delegate,
		 * so repeated calls replace the default rather than stacking wrappers. With no prior
		 * policy a LayoutFocusTraversalPolicy is used, and uninstall later installs that policy
		 * rather than null.
		 */
		public void shallBeThe(Component defaultComponent) {
			if (containerOfDefault == null) {
				return;
			}
			FocusTraversalPolicy delegate = containerOfDefault.getFocusTraversalPolicy();
			if (delegate == null) {
				delegate = new LayoutFocusTraversalPolicy();
			}
			else if (delegate instanceof ForwardingFocusTraversalPolicyWithDefault) {
				delegate = ((ForwardingFocusTraversalPolicyWithDefault) delegate).delegate;
			}
			containerOfDefault.setFocusTraversalPolicy(new ForwardingFocusTraversalPolicyWithDefault(delegate, containerOfDefault, defaultComponent));
		}

	}

	public static Builder theComponentWithTheDefaultFocusInThe(Container containerOfDefault) {
		return new Builder(containerOfDefault);
	}

	public void uninstall() {
		containerOfDefault.setFocusTraversalPolicy(delegate);
	}

	@Override
	public Component getDefaultComponent(Container aContainer) {
		// Applies only to the exact container the policy was built for; a default component that
		// is not showing falls back to the delegate's choice.
		if (aContainer == containerOfDefault && defaultComponent.isShowing()) {
			return defaultComponent;
		}
		return delegate.getDefaultComponent(aContainer);
	}

	@Override
	public Component getInitialComponent(Window window) {
		// Routes through getDefaultComponent, so the chosen component is the initial one only when
		// this window is itself containerOfDefault.
		return getDefaultComponent(window);
	}

	@Override
	public Component getComponentAfter(Container aContainer, Component aComponent) {
		return delegate.getComponentAfter(aContainer, aComponent);
	}

	@Override
	public Component getComponentBefore(Container aContainer, Component aComponent) {
		return delegate.getComponentBefore(aContainer, aComponent);
	}

	@Override
	public Component getFirstComponent(Container aContainer) {
		return delegate.getFirstComponent(aContainer);
	}

	@Override
	public Component getLastComponent(Container aContainer) {
		return delegate.getLastComponent(aContainer);
	}

}
