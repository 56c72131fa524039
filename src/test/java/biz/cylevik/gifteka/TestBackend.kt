/*
 * Shares one Backend across all tests through a synchronized lazy property.
 */
package biz.cylevik.gifteka

import stub.backend.Backend

/** The backend replacement (stubs/backend), started once on the port the build reserved for it. */
object TestBackend {
    val backend: Backend by lazy { Backend.start(Integer.getInteger("gifteka.backend_port")) }
}
