/* Stand-in for the shadowsocks core (the VPN engine can't run here): the contract that starts the
 * VPN. No permission screen is needed: it starts the service through Core at once and answers
 * false, or true when the start is refused (no profile switched to, or its id unknown). */
package com.github.shadowsocks.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.github.shadowsocks.Core

class StartService : ActivityResultContract<Void?, Boolean>() {
    override fun getSynchronousResult(
        context: Context,
        input: Void?,
    ): ActivityResultContract.SynchronousResult<Boolean>? =
        ActivityResultContract.SynchronousResult(!Core.startService())

    /** Not reached: getSynchronousResult always answers. */
    override fun createIntent(context: Context, input: Void?): Intent = Intent()

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean = resultCode != Activity.RESULT_OK
}
