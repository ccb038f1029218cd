package twitter.download.core.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base screen: onCreate sets the layout, then calls initView and setListeners. Clicks on views
 * that use this activity as listener go to onClickView with the view's id.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();

    /**
     * Layout set as the content view in onCreate.
     */
    public abstract int layoutResourceId();

    /**
     * Finds the views; runs right after the layout is set.
     */
    public abstract void initView();

    /**
     * Attaches listeners; runs after initView.
     */
    public abstract void setListeners();

    /**
     * A click on a view that has this activity as its listener.
     */
    public abstract void onClickView(int id);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResourceId());
        initView();
        setListeners();
    }

    @Override
    public void onClick(View v) {
        onClickView(v.getId());
    }
}
