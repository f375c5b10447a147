/*
 * Supplies rows for a country picker from an array of colon-separated strings. Each row splits its
 * entry, looks up a flag drawable by the second field and shows the third field as the label. The
 * row count is the array length, and every entry needs at least three fields or the indexing
 * fails.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import quarador.android.a878.R;

public final class CountryAdapter extends BaseAdapter {

    String[] countries;
    LayoutInflater inflater;
    Context context;

    public CountryAdapter(Context context, String[] countries) {
        this.context = context;
        this.countries = countries;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return countries.length;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.select_country_item, null);

        ImageView icon = (ImageView) convertView.findViewById(R.id.flag);
        TextView names = (TextView) convertView.findViewById(R.id.label);
        // entries are colon-separated; index 1 is the flag code, index 2 the label
        String[] cow = countries[position].split(":");
        // Lowercased because Android resource names must be lowercase.
        String flagName = cow[1].toLowerCase();
        // do is a Java keyword, so no drawable can carry that name; this code maps to flag_do
        // instead.
        if (flagName.equalsIgnoreCase("do"))
            flagName = "flag_do";

        // set country flag images by country code
        int flagId = context.getResources().getIdentifier(flagName, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable matches the code.
        icon.setImageResource(flagId);
        // set country name
        names.setText(cow[2]);

        return convertView;
    }
}
