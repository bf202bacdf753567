package kotlin.time

import e.z.c_2

/**
 * Declares no members of its own, so all behavior is inherited.
 */
class DurationUnitKt : c_2()
