/*
 * Refuses every class name that starts with "android." by throwing ClassNotFoundException,
 * support-library names included, and passes all other names and the resolve flag to the parent.
 */
package biz.cylevik.gifteka

/**
 * Test host: the JVM's system class loader (surefire's argLine names it). RxJava 1.2 asks the system loader for
 * android.os.Build to tell whether it runs on Android; there Android's classes cannot start outside Robolectric's
 * sandbox, so this loader hides them and RxJava goes on as on a plain JVM. Everything else is its parent's.
 */
class HostClassLoader(parent: ClassLoader) : ClassLoader(parent) {
    override fun loadClass(name: String, resolve: Boolean): Class<*> =
            if (name.startsWith("android.")) throw ClassNotFoundException(name) else super.loadClass(name, resolve)
}
