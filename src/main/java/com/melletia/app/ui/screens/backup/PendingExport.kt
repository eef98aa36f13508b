/*
 * Pairs a BackupAction with the Uri it applies to, as one value.
 */
package com.melletia.app.ui.screens.backup

import android.net.Uri
import com.melletia.app.ui.viewmodel.BackupAction

data class PendingExport(val action: BackupAction, val uri: Uri)
