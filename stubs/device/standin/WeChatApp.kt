// Stand-in for the WeChat app (com.tencent.mm) on the device, under Robolectric: installed with the
// signing certificate the WeChat SDK checks, it takes the SendAuth request the SDK starts it with and,
// as its user agreeing, answers the requesting app's <package>.wxapi.WXEntryActivity the way
// WeChat does: a SendAuth.Resp bundle with the MMessage checksum the SDK's handleIntent verifies. The
// authorization code is "wx-<user>", which the passport stand-in takes for that WeChat user.
package standin

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object WeChatApp {
    private const val PACKAGE = "com.tencent.mm"
    private const val ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity"
    private const val CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"

    fun install() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = PACKAGE
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(CERT))
            applicationInfo = ApplicationInfo().apply { packageName = PACKAGE }
        })
    }

    /** Takes the request an app started WeChat with, if the last started activity is one. */
    fun takeRequest(): Intent? {
        val instrumentation = shadowOf(RuntimeEnvironment.getApplication())
        val intent = instrumentation.peekNextStartedActivity() ?: return null
        if (intent.component?.className != ENTRY) return null
        return instrumentation.nextStartedActivity
    }

    /**
     * WeChat's answer to a SendAuth [request] that [user] agrees to: the intent for the requesting app's
     * entry activity, resolved (through its activity-alias) to its class.
     */
    fun answer(request: Intent, user: String): Intent {
        val req = SendAuth.Req(request.extras)
        val resp = SendAuth.Resp().apply {
            transaction = req.transaction
            state = req.state
            // Every answer reports ERR_OK, whereas in WeChat the user can also cancel or deny the
            // request.
            errCode = BaseResp.ErrCode.ERR_OK
            // The code is always wx- followed by the given user, whereas WeChat returns an opaque
            // code issued by its servers.
            code = "wx-$user"
        }
        val appPackage = request.getStringExtra("_mmessage_appPackage")!!
        val appId = request.getStringExtra("_mmessage_content")!!.substringAfter("appid=")
        val version = request.getIntExtra("_mmessage_sdkVersion", 0)
        val content = "weixin://sendresp?appid=$appId"
        val extras = Bundle().also { resp.toBundle(it) }
        val entry = RuntimeEnvironment.getApplication().packageManager
            .getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES).activities
            .first { it.name == "$appPackage.wxapi.WXEntryActivity" }
        return Intent().setClassName(appPackage, entry.targetActivity ?: entry.name)
            .putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_sdkVersion", version)
            .putExtra("_mmessage_appPackage", PACKAGE)
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, PACKAGE))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
