package de.belsavo.util

object Caller {

  /**
   * Called inside the invocation handler of a dynamic proxy.
   *
   * @return the stack frame of the code that called the proxy
   */
  def ofThisInvocation(): StackTraceElement = {
    val frames = Thread.currentThread.getStackTrace
    frames(frames.indexWhere(_.getClassName.contains("$Proxy")) + 1)
  }
}
