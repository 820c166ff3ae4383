/*
 * Holds the views of one message row for TalkSessionMessageAdapter. hideAll sets every view to
 * GONE. showSpeakerBubble then shows only the avatar, the speaker icon and the message text.
 * Calling hideAll first therefore leaves the title, progress bar, hint and time hidden on a
 * speaker row.
 */
package com.mellefen.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class MessageViewHolder {
    public TextView hintView;
    public ProgressBar progressBar;
    public TextView messageView;
    public TextView titleView;
    public ImageView avatarView;
    public ImageView speakerView;
    final TalkSessionMessageAdapter owner;
    public TextView timeView;

    MessageViewHolder(TalkSessionMessageAdapter owner) {
        this.owner = owner;
    }

    /**
     * Sets all seven views to GONE. Every view field must be assigned already, or this throws
     * NullPointerException.
     */
    public final void hideAll() {
        this.titleView.setVisibility(View.GONE);
        this.avatarView.setVisibility(View.GONE);
        this.speakerView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.hintView.setVisibility(View.GONE);
        this.timeView.setVisibility(View.GONE);
        this.messageView.setVisibility(View.GONE);
    }

    public final void showSpeakerBubble(Bitmap photo, int speakerStatus, int whoTalk, String ttsMsg) {
        this.avatarView.setVisibility(View.VISIBLE);
        this.speakerView.setVisibility(View.VISIBLE);
        this.messageView.setVisibility(View.VISIBLE);
        // Picks the icon from two flags. whoTalk 0 selects the plain loudspeaker pair and any
        // other value selects the r pair. speakerStatus 1 selects image 2 over image 1. For
        // example, whoTalk 3 with status 1 gives loudspeaker2r.
        if (whoTalk == 0) {
            if (speakerStatus == 1) {
                this.speakerView.setImageResource(R.drawable.loudspeaker2);
            } else {
                this.speakerView.setImageResource(R.drawable.loudspeaker1);
            }
        } else if (speakerStatus == 1) {
            this.speakerView.setImageResource(R.drawable.loudspeaker2r);
        } else {
            this.speakerView.setImageResource(R.drawable.loudspeaker1r);
        }
        this.avatarView.setImageBitmap(photo);
        this.messageView.setText(ttsMsg);
    }
}
