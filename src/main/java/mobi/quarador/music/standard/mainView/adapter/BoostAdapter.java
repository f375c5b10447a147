/*
 * Binds inbox messages to boost-history rows. Each row has a thumbnail, a title built from the
 * message's macro template with no leading name, and an absolute creation time. BoostHolder
 * provides the image loader, options and views. The adapter only keeps the message list, which it
 * reads directly, so the caller owns changes to it and the matching notifications.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import quarador.android.a878.R;

import io.swagger.client.inbox.model.InboxMessage;
import io.swagger.client.inbox.model.InboxMessageContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.viewHolder.BoostHolder;
import mobi.quarador.music.standard.util.TextStyler;

public final class BoostAdapter extends RecyclerView.Adapter {
    public BoostAdapter(List<InboxMessage> list) {
        messages = list;
    }
    public List<InboxMessage> messages;
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated from the parent's context with attachToRoot false, leaving
        // attachment to RecyclerView.
        return new BoostHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.boost_history_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final BoostHolder boostHolder = (BoostHolder) viewHolder;
        InboxMessage inboxMessage = messages.get(i);
        new StringBuilder().append(i).append(" : ").append(inboxMessage);
        // The listener controls the thumbnail's visibility. A failed or cancelled load hides it,
        // and a completed load shows it. onLoadingStarted does nothing, so while a load runs the
        // view keeps whatever visibility the recycled row last had.
        boostHolder.imageLoader.displayImage(inboxMessage.getThumbnail(), boostHolder.ivThumbnail, boostHolder.thumbnailOptions, new ImageLoadingListener() {
            public final void onLoadingStarted(String str, View view) {
            }

            public final void onLoadingFailed(String str, View view, FailReason failReason) {
                boostHolder.ivThumbnail.setVisibility(View.INVISIBLE);
            }

            public final void onLoadingComplete(String str, View view, Bitmap bitmap) {
                boostHolder.ivThumbnail.setVisibility(View.VISIBLE);
            }

            public final void onLoadingCancelled(String str, View view) {
                boostHolder.ivThumbnail.setVisibility(View.INVISIBLE);
            }
        });
        InboxMessageContext messageContext = inboxMessage.getContext();
        Map<String, Object> args = null;
        String message = null;
        if (messageContext != null) {
            args = messageContext.getMacroArguments();
            message = messageContext.getMessage();
        }
        // Passing null as the name builds the title from the template and arguments alone. Both
        // are null when the message has no context.
        boostHolder.tvTitle.setText(TextStyler.buildMacroText(null,message,args));
        String formattedTime;
        // A missing creation time leaves the time line empty, apart from the debug id below.
        if (inboxMessage.getCreatedAt() == null) {
            formattedTime = "";
        } else {
            long createdAt = inboxMessage.getCreatedAt().getMillis();
            // A new formatter is made on each bind, using the default locale and time zone. It
            // gives a four-digit year, month and day, then 24-hour time to the minute.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            format.setTimeZone(TimeZone.getDefault());
            formattedTime = format.format(new Date(createdAt));
        }
        // In debug mode the message id is appended on a new line under the time.
        if (SysApplication.getInstance().isDebugMode()) {
            formattedTime = formattedTime + "\n" + inboxMessage.getMessageId();
        }
        boostHolder.tvTime.setText(formattedTime);
    }

    @Override
    public final int getItemCount() {
        return messages.size();
    }
}
