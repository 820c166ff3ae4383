/*
 * Pairs two message view holders built on the same talk-session adapter, so that one object
 * carries the views for both rows.
 */
package com.mellefen.ui;

final class ChannelPairHolder {
    public MessageViewHolder first;
    public MessageViewHolder second;
    private TalkSessionMessageAdapter messgeAdapter;

    ChannelPairHolder(TalkSessionMessageAdapter adapter) {
        this.messgeAdapter = adapter;
        this.first = new MessageViewHolder(adapter);
        this.second = new MessageViewHolder(adapter);
    }
}
