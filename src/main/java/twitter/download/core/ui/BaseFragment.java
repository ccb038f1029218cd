package twitter.download.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base tab page: inflates onBindLayout into mView, then calls initView and setListeners once the
 * view exists. Clicks on views that use this fragment as listener go to onClickId.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected String TAG = getClass().getSimpleName();

    /**
     * The inflated root of onBindLayout, set in onCreateView.
     */
    protected View mView;

    /**
     * Layout inflated as this fragment's view.
     */
    public abstract int onBindLayout();

    /**
     * Finds the views in mView; runs in onViewCreated.
     */
    public abstract void initView();

    /**
     * Attaches listeners; runs after initView.
     */
    public abstract void setListeners();

    /**
     * A click on a view that has this fragment as its listener.
     */
    public abstract void onClickId(int id);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(onBindLayout(), container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        setListeners();
    }

    @Override
    public void onClick(View v) {
        onClickId(v.getId());
    }
}
