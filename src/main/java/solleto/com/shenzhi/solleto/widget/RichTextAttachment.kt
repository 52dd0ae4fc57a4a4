/*
 * Stores the four constructor values and returns each one unchanged, including nulls, from the
 * Attachment getters of the flexiblerichtextview library.
 */
package solleto.com.shenzhi.solleto.widget

import com.daquexian.flexiblerichtextview.Attachment

class RichTextAttachment(
    private var text: String?,
    private var attachmentId: String?,
    private var isImage: Boolean,
    private var url: String?
) : Attachment() {

    override fun getText(): String? {
        return text
    }

    override fun getAttachmentId(): String? {
        return attachmentId
    }

    override fun getUrl(): String? {
        return url
    }

    override fun isImage(): Boolean {
        return isImage
    }
}
