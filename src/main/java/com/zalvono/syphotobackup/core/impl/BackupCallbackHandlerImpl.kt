/*
 * Supplies a concrete BackupCallbackHandler that adds no behavior of its own.
 */
package com.zalvono.syphotobackup.core.impl

import com.zalvono.syphotobackup.core.BackupCallbackHandler

class BackupCallbackHandlerImpl : BackupCallbackHandler()
