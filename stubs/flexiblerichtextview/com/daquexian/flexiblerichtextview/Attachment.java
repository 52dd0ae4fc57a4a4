// Stand-in for FlexibleRichTextView (com.github.daquexian:FlexibleRichTextView), which can't be
// had here: what an attachment of a rich text carries.
package com.daquexian.flexiblerichtextview;

public abstract class Attachment {
    public abstract String getText();

    public abstract String getAttachmentId();

    public abstract boolean isImage();

    public abstract String getUrl();
}
