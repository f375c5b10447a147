package mobi.quarador.music.standard.util.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import quarador.android.a878.R;

/**
 * Holds the icon, name and trophy views of one fan board row.
 */
public class FanBoardAdapter$ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.fan_icon_imageView)
    ImageView icon;
    @BindView(R.id.fan_nickname_textView)
    TextView name;
    @BindView(R.id.fan_trophy)
    ImageView trophy;

    public FanBoardAdapter$ViewHolder(View v) {
        super(v);
        // Binding runs in the constructor so the fields are set before onBindViewHolder reads
        // them.
        ButterKnife.bind(this, v);
    }
}
