/*
 * Lists the files in the app's external cache folder szDownload and shows them in two lists,
 * switched by tabs: names ending in ".mp4" go under the video tab, and every other name goes under
 * the document tab. Only file names are kept. Each click or delete action rebuilds the full path
 * from the cache folder plus the name. A click opens the file, either as a PDF or in
 * JustVideoActivity. Delete asks for confirmation, then removes the file, its entry in
 * UserCache.loadFileNames and its row. The lists are filled in initData, but the adapters and tab
 * listener are built in initView.
 */
package solleto.com.shenzhi.solleto.content.person.mydownload

import android.content.Intent
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.tabs.TabLayout
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import kotlinx.android.synthetic.main.activity_all_pdf.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.JustVideoActivity
import solleto.com.shenzhi.solleto.content.person.adapter.PdfAdapter
import solleto.com.shenzhi.solleto.dialog.TipDialog
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.openPdf
import java.io.File

class AllPdfActivity : BaseActivity() {

    /**
     * Holds every non-".mp4" name found, not only PDFs.
     */
    private val pdfList = arrayListOf<String>()
    private val mp4List = arrayListOf<String>()
    /**
     * Nullable because it is only created in initView; callers use ?. so nothing happens before
     * then.
     */
    private var pdfAdapter: PdfAdapter? = null  // 处理非空问题
    private var mp4Adapter: PdfAdapter? = null

    override fun getLayoutId() = R.layout.activity_all_pdf

    override fun initView() {
        // Tab position 0 is the video list and 1 the document list; both listener methods depend
        // on this order.
        tabs_my_download.addTab(tabs_my_download.newTab().setText("视频"))
        tabs_my_download.addTab(tabs_my_download.newTab().setText("资料"))
        tabs_my_download.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            // Repeats the selection logic, because selecting the tab that is already current only
            // reaches this method. The delayed selectTab in initData relies on that.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                if (tab?.position == 0){
                    hide(rv_pdfs)
                    if (mp4List.isEmpty()){
                        show(ll_data_empty)
                        hide(rv_mp4s)
                    } else {
                        hide(ll_data_empty)
                        show(rv_mp4s)
                    }
                } else {
                    hide(rv_mp4s)
                    if (pdfList.isEmpty()){
                        show(ll_data_empty)
                        hide(rv_pdfs)
                    } else {
                        hide(ll_data_empty)
                        show(rv_pdfs)
                    }
                }
            }
            // Shows the list for the chosen tab, or the empty view instead if that list has no
            // entries. The other tab's list is hidden in every case.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.position == 0){
                    hide(rv_pdfs)
                    if (mp4List.isEmpty()){
                        show(ll_data_empty)
                        hide(rv_mp4s)
                    } else {
                        hide(ll_data_empty)
                        show(rv_mp4s)
                    }
                } else {
                    hide(rv_mp4s)
                    if (pdfList.isEmpty()){
                        show(ll_data_empty)
                        hide(rv_pdfs)
                    } else {
                        hide(ll_data_empty)
                        show(rv_pdfs)
                    }
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })
        // pdf
        pdfAdapter = PdfAdapter(this@AllPdfActivity, pdfList, {
            val path = "${this@AllPdfActivity.getExternalCacheDir()?.absolutePath}/szDownload"+"/"+pdfList[it]
            MyLog.logI("open_pdf->$path")
            val file = File(path)
            openPdf(this@AllPdfActivity, file, path)
        }, {
            TipDialog(this@AllPdfActivity)
                    .setMessage("确定删除此文件？")
                    .setOnConfirmListener { _ ->
                        val path = "${this@AllPdfActivity.getExternalCacheDir()?.absolutePath}/szDownload"+"/"+pdfList[it]
                        val file = File(path)
                        // delete() returns false when the file could not be removed; the list and
                        // cache are then left as they were.
                        val delete = file.delete()
                        if (delete){
                            // Read-modify-write: the set is fetched, the name removed, and the
                            // result assigned back through UserCache's setter.
                            val loadFileNames = UserCache.loadFileNames
                            loadFileNames.remove(pdfList[it])
                            UserCache.loadFileNames = loadFileNames
                            // Must run after the cache removal above, which still reads
                            // pdfList[it]. Removing first would shift the index to the next name.
                            pdfList.removeAt(it)
                            pdfAdapter?.notifyDataSetChanged() // 处理非空
                            ToastUtil.toast(this@AllPdfActivity, "删除成功")
                        } else {
                            ToastUtil.toast(this@AllPdfActivity, "删除失败")
                        }
                    }.show()
        })
        rv_pdfs.adapter = pdfAdapter
        rv_pdfs.layoutManager = LinearLayoutManager(this@AllPdfActivity)
        // mp4
        mp4Adapter = PdfAdapter(this@AllPdfActivity, mp4List, {
            val path = "${this@AllPdfActivity.getExternalCacheDir()?.absolutePath}/szDownload"+"/"+mp4List[it]
            MyLog.logI("open_mp4->$path")
            val pairs = arrayOf<Pair<String, Any?>>("video_uri" to "file://${path}", "video_name" to mp4List[it])
            val intent = Intent(this@AllPdfActivity, JustVideoActivity::class.java)
            IntentHelper.fillIntentArguments(intent, pairs)
            startActivity(intent)

        }, {
            TipDialog(this@AllPdfActivity)
                    .setMessage("确定删除此视频？")
                    .setOnConfirmListener { _ ->
                        val path = "${this@AllPdfActivity.getExternalCacheDir()?.absolutePath}/szDownload"+"/"+mp4List[it]
                        val file = File(path)
                        val delete = file.delete()
                        if (delete){
                            val loadFileNames = UserCache.loadFileNames
                            // Same order as in the document list: the name is taken from mp4List
                            // before removeAt shifts the indices.
                            loadFileNames.remove(mp4List[it])
                            UserCache.loadFileNames = loadFileNames
                            mp4List.removeAt(it)
                            mp4Adapter?.notifyDataSetChanged()  // 处理非空
                            ToastUtil.toast(this@AllPdfActivity, "删除成功")
                        } else {
                            ToastUtil.toast(this@AllPdfActivity, "删除失败")
                        }
                    }.show()
        })
        rv_mp4s.adapter = mp4Adapter
        rv_mp4s.layoutManager = LinearLayoutManager(this@AllPdfActivity)

        val layout: LinearLayout = ll_data_empty
        val params = layout.layoutParams
        // Makes the empty view fill the screen below the 92 dp header and between the system bars.
        // E.g. 2000 px screen − 276 px (92 dp at 3x) − 72 px status bar − 126 px nav bar = 1526
        // px.
        params.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(92f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
        layout.layoutParams = params
    }

    override fun initData() {
        val szFile = File("${this.getExternalCacheDir()?.absolutePath}/szDownload")
        // With no download folder there is nothing to list, so only the empty view is shown and
        // the tab selection below is skipped.
        if (!szFile.exists()){
            show(ll_data_empty)
            return
        }
        pdfList.clear()
        // listFiles() returns null if the path is not a readable directory, and ?. then skips the
        // loop. The suffix test is case-sensitive and applies to subdirectories too.
        szFile.listFiles()?.forEach {
            if (it.name.endsWith(".mp4")){
                mp4List.add(it.name)
            } else {
                pdfList.add(it.name)
            }
        }
        pdfAdapter?.notifyDataSetChanged() // 处理非空
        // The empty view is shown from the document list alone. The tab selection below then sets
        // visibility for the current tab.
        if (pdfList.isEmpty()) {
            show(ll_data_empty)
        }
        // 延迟选中tab0
        tabs_my_download.postDelayed({
            // Tab 0 is already selected by TabLayout when it is added, so this call arrives at
            // onTabReselected and applies the empty or list visibility for videos.
            tabs_my_download.selectTab(tabs_my_download.getTabAt(0))
        }, 100L)
    }
}
