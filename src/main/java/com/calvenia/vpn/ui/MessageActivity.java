/*
 * Lists the user's messages in a single, unpaged list that is fetched once in initViews. The
 * message list response passes through a MessageMapper built on MessageManager before reaching an
 * ActivityResultConsumer with 3. A failed request is reported through the toast service. The
 * subscription is bound to ON_DESTROY.
 */
package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.message.beans.ListBean;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.manager.MessageMapper;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.vpn.manager.ConfigManager;
import com.stridedrift.silver.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleMap;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageActivity extends BaseActivity {
    public RecyclerView rvContent;
    public boolean loaded;
    public BaseQuickAdapter<ListBean.MessageBean, BaseViewHolder> adapter;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_message;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        rvContent = findViewById(R.id.rv_content);
        adapter = new BaseQuickAdapter<ListBean.MessageBean, BaseViewHolder>(R.layout.app_item_message) {
            @Override
            public void convert(@NonNull BaseViewHolder holder, ListBean.MessageBean item) {
                holder.setText(R.id.tv_title, item.getTitle());
                // create_time is treated as milliseconds since the epoch and formatted to the
                // minute using the app language's locale.
                holder.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm",
                        LanguageUtils.getAppContextLanguage()).format(new Date(item.getCreate_time())));
                holder.setText(R.id.tv_content, item.getContent());
            }
        };
        rvContent.setAdapter(adapter);
        rvContent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every item gets 8 dp above and below, so neighbouring items are 16 dp apart. The
                // first and last items are 8 dp from the list edges.
                float density = getResources().getDisplayMetrics().density;
                outRect.left = (int) (16 * density);
                outRect.right = (int) (16 * density);
                outRect.top = (int) (8 * density);
                outRect.bottom = (int) (8 * density);
            }
        });

        SelfRepository.getInstance();
        MessageManager manager = MessageManager.getInstance();
        Single request = new HttpBuilder("/api/user/message/list").request(ListBean.class)
                .observeOn(AndroidSchedulers.mainThread());
        MessageMapper mapper = new MessageMapper(manager);
        // The mapper runs on the main thread, because the request is already observed there before
        // the map is applied.
        Single mapped = new SingleMap<>(request, mapper).observeOn(AndroidSchedulers.mainThread());
        Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
        SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(getLifecycle(), event, mapped);
        IToast toast = CentralHub.getService(IToast.class);
        proxy.subscribe(new ActivityResultConsumer(this, 3), (Consumer<Throwable>) toast::showError);
    }
}
