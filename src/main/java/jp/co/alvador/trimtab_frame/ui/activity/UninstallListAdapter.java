package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.ui.widget.NumberView;
import jp.co.alvador.trimtab_core.util.AppInfoCache;
import jp.co.alvador.trimtab_frame.BaseApplication;
import jp.co.alvador.trimtab_frame.ui.dialog.ScoredAppDetailDialog;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

/**
 * Rows of the uninstall list over the chart cursor: icon, label and point on a cell coloured by
 * band (high, middle, low, or measuring while the point is unknown), with the band's label above
 * the first row of each band. A row opens the application's detail; an uninstalled one shows as
 * deleted.
 */
class UninstallListAdapter extends CursorAdapter {
    private final UninstallActivity activity;
    private final ResourceHelper resources;

    UninstallListAdapter(UninstallActivity activity, Cursor cursor) {
        super(activity, cursor, 0);
        this.activity = activity;
        this.resources = new ResourceHelper(activity);
    }

    private static String getBand(Cursor cursor) {
        int column = cursor.getColumnIndex("point");
        return cursor.isNull(column) ? "measuring"
                : ScoredAppDetailDialog.getBand(cursor.getInt(column));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.uninstall_app, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
        String band = getBand(cursor);

        boolean bandStarts = !cursor.moveToPrevious() || !getBand(cursor).equals(band);
        cursor.moveToNext();
        ImageView label = (ImageView) view.findViewById(R.id.iv_cell_label);
        label.setVisibility(bandStarts ? View.VISIBLE : View.GONE);
        label.setImageResource(resources.getDrawableId("img_uninstall_cell_label_" + band));

        View cell = view.findViewById(R.id.ll_uninstall_cell);
        cell.setBackgroundResource(resources.getDrawableId("btn_uninstall_cell_" + band));
        boolean uninstalled = cursor.getInt(cursor.getColumnIndex("is_uninstalled")) == 1;
        view.findViewById(R.id.ll_uninstall_not_deleted)
                .setVisibility(uninstalled ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.ll_uninstall_deleted)
                .setVisibility(uninstalled ? View.VISIBLE : View.GONE);
        if (uninstalled) {
            cell.setOnClickListener(null);
            return;
        }

        AppInfoCache apps = AppInfoCache.getInstance(context);
        TextView title = (TextView) view.findViewById(R.id.ftv_uninstall_title);
        try {
            ((ImageView) view.findViewById(R.id.iv_uninstall_icon))
                    .setImageDrawable(apps.getIcon(packageName));
            title.setText(apps.getLabel(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            ((ImageView) view.findViewById(R.id.iv_uninstall_icon)).setImageDrawable(null);
            title.setText(packageName);
        }
        NumberView number = (NumberView) view.findViewById(R.id.nv_uninstall_number);
        if (band.equals("measuring")) {
            number.showPlaceholders();
        } else {
            number.setNumber(cursor.getInt(cursor.getColumnIndex("point")));
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().getSoundManager().playRawResource("cell");
                activity.showAppDetail(rowId);
            }
        });
    }
}
