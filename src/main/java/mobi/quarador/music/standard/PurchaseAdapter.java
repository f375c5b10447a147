/*
 * Supplies a list view with ProductItem rows, each showing the product's name and a button whose
 * label depends on its purchase state and store pricing. The adapter keeps the list passed in
 * rather than a copy, so when the owner edits that list and calls notifyDataSetChanged, the rows
 * show the change. Rows are recycled through a PurchaseViewHolder stored in each row's tag.
 */
package mobi.quarador.music.standard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import quarador.android.a878.R;

import java.util.List;

import mobi.quarador.music.standard.model.ProductItem;

final class PurchaseAdapter extends BaseAdapter {
    /**
     * The Products.
     */
    private List<ProductItem> products;
    /**
     * The Context.
     */
    private Context context;
    final PurchaseFragment fragment;

    PurchaseAdapter(PurchaseFragment _fragment, Context _context, final List<ProductItem> products) {
        this.fragment = _fragment;
        this.context = _context;
        this.products = products;
    }

    @Override
    public final int getCount() {
        return this.products.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.getProduct(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a product only while the list
        // order is unchanged.
        return position;
    }

    public final ProductItem getProduct(int position) {
        return this.products.get(position);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final View getView(final int position, View view, ViewGroup parent) {
        PurchaseViewHolder holder;

        // New rows are inflated and their views looked up once; recycled rows take the holder from
        // their tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.purchase_listview_row, parent, false);
            holder = new PurchaseViewHolder(this);
            holder.title = (TextView) view.findViewById(R.id.purchase_text);
            holder.button = (Button) view.findViewById(R.id.purchase_imagebtn);
            view.setTag(holder);
        } else {
            holder = (PurchaseViewHolder) view.getTag();
        }

        ProductItem item = this.getProduct(position);
        holder.title.setText(item.name);
        // A product that is being bought shows the in-progress label instead of a price.
        if (item.purchasing) {
            holder.button.setText(R.string.iap_purchasing);
        } else {
            // The store price is used only when both it and the currency code are present, and
            // otherwise the fallback price shows. A store price starting with "$" gets the code in
            // front: "USD" and "$0.99" give "USD $0.99", while "0,99 €" is shown as it is.
            holder.button.setText(!(TextUtils.isEmpty(item.currencyCode) || TextUtils.isEmpty(item.storePrice)) ? (item.storePrice.startsWith("$") ? item.currencyCode + " " + item.storePrice : item.storePrice) : item.price);
        }

        return view;
    }
}
