/*
 * Shows one text section of a past exam paper. newInstance stores a LastPaperExamRsp.Content in
 * the arguments under "paper_text". loadData reads it back to fill the part number, part count,
 * title and body, and makes the go-exam button call the host activity's nextClick.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

import android.os.Bundle
import android.widget.TextView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.exam.lastpaper.PaperExamActivityOld
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.LastPaperExamRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

class PaperTextFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_exam_paper_text
    }

    companion object {
        /**
         * The content travels in the argument bundle, so the fragment gets it back when it is
         * recreated.
         */
        fun newInstance(text: LastPaperExamRsp.Content): PaperTextFragment {
            val fragment = PaperTextFragment()
            val bundle = Bundle()
            bundle.putSerializable("paper_text", text)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun loadData() {
        // Skips binding again once hasLoad is set.
        if (hasLoad) {
            return
        }
        // Reads the same "paper_text" key that newInstance writes; if the argument is missing,
        // this gives null.
        val content = arguments?.getSerializable("paper_text") as LastPaperExamRsp.Content?
        requireView().findViewById<TextView>(R.id.tv_cur_part).text = content?.molecular.toString()
        requireView().findViewById<TextView>(R.id.tv_part_count).text = content?.denominator.toString()
        requireView().findViewById<TextView>(R.id.tv_part_title).text = content?.title
        requireView().findViewById<TextView>(R.id.tv_part_content).text = content?.content

        val tvGoExam = requireView().findViewById<TextView>(R.id.tv_go_exam)
        // The host must be PaperExamActivityOld, or the cast throws when the button is clicked.
        tvGoExam.setOnClick { (requireActivity() as PaperExamActivityOld).nextClick() }
    }
}
