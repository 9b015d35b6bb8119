/*
 * Exposes four SearchView attributes to the platform's view inspector. mapProperties registers
 * imeOptions, maxWidth, iconifiedByDefault and queryHint and keeps the ids the mapper returns.
 * readProperties reports a view's current values under those ids. mapProperties has to run first,
 * since readProperties throws UninitializedPropertyMapException until it has.
 */
package app.lock;

import android.view.inspector.InspectionCompanion;
import android.view.inspector.PropertyMapper;
import android.view.inspector.PropertyReader;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;
import androidx.appcompat.R;
import androidx.appcompat.widget.SearchView;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@RequiresApi(29)
public final class SearchViewInspectionCompanion implements InspectionCompanion<SearchView> {
    private int iconifiedByDefaultId;
    private boolean mPropertiesMapped = false;
    private int maxWidthId;
    private int queryHintId;
    private int imeOptionsId;

    public SearchViewInspectionCompanion() {
    }

    @Override
    public void mapProperties(@NonNull PropertyMapper propertyMapper) {
        // The first two use platform attributes and the other two use AppCompat's, so each id must
        // be read back with the matching typed call.
        this.imeOptionsId = propertyMapper.mapInt("imeOptions", android.R.attr.imeOptions);
        this.maxWidthId = propertyMapper.mapInt("maxWidth", android.R.attr.maxWidth);
        this.iconifiedByDefaultId = propertyMapper.mapBoolean("iconifiedByDefault", R.attr.iconifiedByDefault);
        this.queryHintId = propertyMapper.mapObject("queryHint", R.attr.queryHint);
        this.mPropertiesMapped = true;
    }

    @Override
    public void readProperties(@NonNull SearchView searchView, @NonNull PropertyReader propertyReader) {
        // The flag is only set at the end of mapProperties, after all four ids are stored.
        if (this.mPropertiesMapped) {
            propertyReader.readInt(this.imeOptionsId, searchView.getImeOptions());
            propertyReader.readInt(this.maxWidthId, searchView.getMaxWidth());
            propertyReader.readBoolean(this.iconifiedByDefaultId, searchView.isIconfiedByDefault());
            propertyReader.readObject(this.queryHintId, searchView.getQueryHint());
            return;
        }
        throw new InspectionCompanion.UninitializedPropertyMapException();
    }
}
