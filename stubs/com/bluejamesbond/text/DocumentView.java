// Stand-in for textjustify's DocumentView (com.bluejamesbond.text, not served by any registry): a
// TextView that shows the text with the alignment its layout parameters name; it keeps no cache.
package com.bluejamesbond.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class DocumentView extends TextView {

    public enum CacheConfig { NO_CACHE }

    public class DocumentLayoutParams {
        // named in full: View's own TextAlignment annotation would hide an import
        public void setTextAlignment(com.bluejamesbond.text.style.TextAlignment alignment) {
            setGravity((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | alignment.gravity);
        }
    }

    private final DocumentLayoutParams documentLayoutParams = new DocumentLayoutParams();

    public DocumentView(Context context) {
        super(context);
    }

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCacheConfig(CacheConfig cacheConfig) {
    }

    public DocumentLayoutParams getDocumentLayoutParams() {
        return documentLayoutParams;
    }
}
