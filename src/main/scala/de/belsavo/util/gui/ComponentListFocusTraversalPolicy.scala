/*
 * Moves the focus over a fixed list of components and wraps around at both ends. The list is
 * filtered again on each call, so a component that becomes hidden or disabled drops out at once.
 */
package de.belsavo.util.gui

import java.awt.{ Component, Container, FocusTraversalPolicy }
import scala.collection.JavaConverters._

/**
 * Moves the focus through the components in the order of the list, skipping null entries and
 * components that cannot take the focus.
 */
class ComponentListFocusTraversalPolicy(components: java.util.List[Component]) extends FocusTraversalPolicy {

  private def focusable: Seq[Component] =
    components.asScala.filter(c => c != null && c.isFocusable && c.isShowing && c.isEnabled)

  private def neighbour(component: Component, step: Int): Component = {
    val order = focusable
    // Adding order.size keeps the sum non-negative before the modulo. With four components, step
    // -1 from index 0 gives 3, and step 1 from a component outside the order (index -1) gives 0,
    // the first.
    if (order.isEmpty) null
    else order((order.indexOf(component) + step + order.size) % order.size)
  }

  override def getComponentAfter(container: Container, component: Component): Component = neighbour(component, 1)

  override def getComponentBefore(container: Container, component: Component): Component =
    // Step 0 turns the -1 index of a component outside the order into the last component.
    neighbour(component, if (focusable.contains(component)) -1 else 0)

  override def getFirstComponent(container: Container): Component = focusable.headOption.orNull

  override def getLastComponent(container: Container): Component = focusable.lastOption.orNull

  override def getDefaultComponent(container: Container): Component = getFirstComponent(container)
}
