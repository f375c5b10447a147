/*
 * Binds inbox messages to rows of an activity list. Each row shows the sender's avatar with an
 * optional badge, a thumbnail or a fixed locked image, and a text body built from the message's
 * macro template followed by a coloured relative time. The message list and fragment are kept as
 * public fields. The list is read by reference, so a caller that changes it has to notify the
 * adapter itself. ActionHolder supplies the image loader, display options, context and views that
 * onBindViewHolder fills in.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;

import quarador.android.a878.R;

import io.swagger.client.inbox.model.InboxMessage;
import io.swagger.client.inbox.model.InboxMessageContext;
import io.swagger.client.inbox.model.InboxMessageUser;

import java.util.List;
import java.util.Map;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.viewHolder.ActionHolder;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.TextFormatter;
import mobi.quarador.music.standard.util.TextStyler;

public final class ActionAdapter extends RecyclerView.Adapter {
    public Fragment fragment;

    private Activity activity;
    public List<InboxMessage> messages;

    public ActionAdapter(Activity activity2, List<InboxMessage> list2, Fragment fragmentActionFragment) {
        activity = activity2;
        messages = list2;
        fragment = fragmentActionFragment;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The holder is given this adapter. The row is inflated with attachToRoot false because
        // RecyclerView attaches it itself.
        return new ActionHolder(this, activity.getLayoutInflater().inflate(R.layout.notzz_action_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder2, int i) {
        ActionHolder viewHolder = (ActionHolder) viewHolder2;
        InboxMessage message = messages.get(i);
        new StringBuilder("bindModel: ").append(i).append(" : ").append(message);
        List<InboxMessage.LabelsEnum> labels = message.getLabels();
        // Unread rows get the group background colour. Read rows get resource 0, which clears any
        // colour left on a recycled row.
        viewHolder.itemRow.setBackgroundResource(labels.contains(InboxMessage.LabelsEnum.READ) ? 0 : R.color.color_playlist_group_background);
        InboxMessageUser sender = message.getSender();
        // With no sender the row shows a fixed drawable avatar, hides the badge and blanks the
        // text. It then returns before the thumbnail and time steps, so the thumbnail view is left
        // as it was.
        if (sender == null) {
            viewHolder.imageLoader.displayImage("drawable://2131230969", viewHolder.fanIconView, viewHolder.avatarOptions);
            viewHolder.setSubIconVisible(false);
            viewHolder.eventTextView.setText("");
            return;
        }
        // Null Boolean and Long fields fall back to false and 0, so the unboxing below cannot
        // throw.
        boolean isArtist = sender.getArtist() == null ? false : sender.getArtist();
        long userId = sender.getUserId() == null ? 0 : sender.getUserId();
        // A message labelled SYSTEM picks its avatar URL the same way as an artist sender does.
        viewHolder.imageLoader.displayImage(BoostUtils.getAvatarUrl(labels.contains(InboxMessage.LabelsEnum.SYSTEM) || isArtist, userId, sender.getPortraitUrl()), viewHolder.fanIconView, viewHolder.avatarOptions);
        viewHolder.setSubIconVisible(sender.getSuperFan() == null ? false : sender.getSuperFan().booleanValue());
        // Only a free account sees the fixed sub_activity image for SUPERFAN-labelled messages.
        // Every other case loads the message thumbnail.
        boolean sUnLocked = labels.contains(InboxMessage.LabelsEnum.SUPERFAN) && SysApplication.getInstance().isFreeAccount();
        if(sUnLocked){
            viewHolder.notzzImageView.setImageResource(R.drawable.sub_activity);
        }
        else{
            viewHolder.imageLoader.displayImage(message.getThumbnail(), viewHolder.notzzImageView, viewHolder.imageOptions);
        }
        InboxMessageContext inboxMessageContext = message.getContext();
        // Both stay null when the message has no context, and buildMacroText then receives nulls.
        Map<String, Object> macroArguments = null;
        String message2 = null;
        if (inboxMessageContext != null) {
            macroArguments = inboxMessageContext.getMacroArguments();
            message2 = inboxMessageContext.getMessage();
        }
        // Artist senders take the notzz_name string resource. Other senders go through
        // getDisplayName with false as its first argument.
        String str = isArtist ? viewHolder.context.getString(R.string.notzz_name) : BoostUtils.getDisplayName(false, userId, sender.getDisplayName());
        // The artist's own name is shown as the family account
        if (isArtist && "Jordan Vale".equals(str)) {
            str = "Vale's Family";
        }

        SpannableStringBuilder bodyText = TextStyler.buildMacroText(str, message2, macroArguments);
        // A missing creation time gives an empty time string. Otherwise formatTimeAgo compares the
        // current clock with the creation millis.
        String timeAgo = message.getCreatedAt() == null ? "" : TextFormatter.formatTimeAgo(System.currentTimeMillis(), message.getCreatedAt().getMillis());
        // In debug mode the message id goes on its own line under the time.
        if (SysApplication.getInstance().isDebugMode()) {
            timeAgo = timeAgo + "\n" + message.getMessageId();
        }
        // The span covers the whole string, including its leading space. With the extra space
        // appended below, a body B and time T render as B, two spaces, then T, with only the space
        // and T in the comment colour.
        SpannableString spannableString = new SpannableString(" ".concat(String.valueOf(timeAgo)));
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SysApplication.getInstance(), R.color.color_see_all_comments)), 0, spannableString.length(), 0);
        bodyText.append(" ").append(spannableString);
        viewHolder.eventTextView.setText(bodyText);
    }

    @Override
    public final int getItemCount() {
        return messages.size();
    }


}
