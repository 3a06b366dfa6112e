/*
 * A RecyclerView adapter base over an ArrayList that adds two special rows to the subclass's own
 * rows. The first is an empty-state row, shown as the only row when the data is empty and an
 * EmptyViewBuilder is set. The second is a load-more footer, placed at the last position when
 * supportLoadMore is on. The final methods getItemViewType, onCreateViewHolder and
 * onBindViewHolder route the special view types here and pass every other row to the abstract
 * methods a subclass provides. The footer view is created in onCreateViewHolder and wired with
 * loadingMoreListener and loadMoreVisible, which PtrRecyclerView sets and later reads back through
 * getLoadMoreView.
 */
package com.gartedor.easyandroid.ui.pulltorefresh;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gartedor.easyandroid.ui.AppResources;
import com.gartedor.easyandroid.ui.recyclerview.ItemClickListener;
import com.gartedor.easyandroid.ui.pulltorefresh.impl.PtrLoadMoreView;

import java.util.ArrayList;

public abstract class BaseLoadMoreAdapter<VH extends RecyclerView.ViewHolder, DT> extends RecyclerView.Adapter<VH> {

    /**
     * Held by reference and read live by size and isEmpty, so it must be non-null, and edits show
     * up only after the adapter is notified.
     */
    private ArrayList<DT> data;
    protected ItemClickListener itemClickListener;
    protected EmptyViewBuilder emptyViewBuilder;


    private boolean emptyViewEnabled = true;
    private boolean supportLoadMore = true;

    public BaseLoadMoreAdapter(ArrayList<DT> data) {
        this.data = data;
    }

    public BaseLoadMoreAdapter(ArrayList<DT> data, boolean supportLoadMore) {
        this(data);
        this.supportLoadMore = supportLoadMore;
    }

    /**
     * All three conditions are needed; without a builder, an empty list falls through to the
     * normal count, which can still hold the footer.
     */
    private boolean shouldShowEmptyView(){
        return emptyViewEnabled && isEmpty() && emptyViewBuilder != null;
    }

    protected boolean showLoadMoreIfEmpty = false;

    protected void bindLoadMoreHolder(RecyclerView.ViewHolder holder){
        // With no data the footer is GONE unless showLoadMoreIfEmpty is set; otherwise it shows as
        // PtrRecyclerView last set it.
        if(isEmpty()){
            // The visibility is set on every bind because RecyclerView reuses the same holder.
            holder.itemView.setVisibility(showLoadMoreIfEmpty ? View.VISIBLE : View.GONE);
        } else {
            holder.itemView.setVisibility(loadMoreVisible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * False until the footer row has been created, since loadMoreView is only set in
     * onCreateViewHolder.
     */
    public boolean canLoadMore(){
        return supportLoadMore && loadMoreView != null;
    }

    /**
     * Counts data items only, without the footer or empty row.
     */
    public int getDataCount(){
        return data.size();
    }

    public DT getItem(int position){
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        // Examples: 3 items with load-more give 4 rows with the footer at position 3; empty data
        // with a builder gives 1; empty data without a builder but with load-more gives 1, the
        // footer alone.
        if(shouldShowEmptyView()){
            return 1;
        }
        return supportLoadMore ? data.size() + 1 : data.size();
    }

    // 4660 is the view type of the load-more footer
    public final int getItemViewType(int position) {
        // The empty check comes first, so while it applies every position is the empty row, even
        // if load-more is on.
        if(shouldShowEmptyView()){
            return AppResources.RecyclerViewConstants.recyclerview_view_type_empty;
        }
        else if(supportLoadMore && position == getItemCount() - 1)
            return 4660;
        return getOtherItemViewType(position);
    };

    /**
     * Must not return 4660 or the empty view type, or those rows would be routed to the special
     * handling.
     */
    public abstract int getOtherItemViewType(int position);

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty row has nothing to bind; its view is fully built by the EmptyViewBuilder.
        int viewType = getItemViewType(position);
        if(viewType == AppResources.RecyclerViewConstants.recyclerview_view_type_empty){
            return;
        }
        else if(viewType == 4660){
            bindLoadMoreHolder(holder);
        }else{
            onBindOtherViewHolder(holder, position);
        }
    }

    public abstract void onBindOtherViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public final VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == AppResources.RecyclerViewConstants.recyclerview_view_type_empty){
            // emptyViewBuilder is non-null here because the empty type is only reported while a
            // builder is set.
            holder = new EmptyViewHolder(emptyViewBuilder.buildEmptyView(viewGroup));
        }
        else if(viewType == 4660){
            // Each footer creation replaces loadMoreView, so getLoadMoreView returns the most
            // recent footer.
            loadMoreView = PtrLoadMoreView.newInstance(viewGroup.getContext(), viewGroup);
            loadMoreView.setLoadMoreListener(loadingMoreListener);
            // The new footer starts with the visibility PtrRecyclerView last reported.
            loadMoreView.setVisible(loadMoreVisible);
            holder = new LoadMoreViewHolder(loadMoreView.getWrappedView());
        } else{
            holder = onCreateOtherViewHolder(viewGroup, viewType);
        }
        // For the special rows, the holder is EmptyViewHolder or LoadMoreViewHolder rather than a
        // subclass holder.
        return (VH)holder;
    }

    public abstract VH onCreateOtherViewHolder(ViewGroup viewGroup, int viewType);


    public void setEmptyViewBuilder(EmptyViewBuilder emptyViewBuilder) {
        this.emptyViewBuilder = emptyViewBuilder;
    }

    public void setOnRecyclerItemClickListener(ItemClickListener onRecyclerItemClickListener) {
        this.itemClickListener = onRecyclerItemClickListener;
    }

    public void setShowLoadMoreIfEmpty(boolean showLoadMoreIfEmpty){
        this.showLoadMoreIfEmpty = showLoadMoreIfEmpty;
    }

    private LoadMoreView loadMoreView;
    /**
     * Set by PtrRecyclerView.setAdapter and passed to each footer when it is created.
     */
    LoadingMoreListener loadingMoreListener;
    /**
     * Whether the footer shows, as PtrRecyclerView last set it; a footer made later starts so.
     */
    boolean loadMoreVisible = true;

    /**
     * Null until the footer row has been created.
     */
    public LoadMoreView getLoadMoreView(){
        return loadMoreView;
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }


    protected class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * True for an empty list even when the footer row is counted.
     */
    public boolean isEmpty(){
        return data.isEmpty();
    }

    public boolean isSupportLoadMore(){
        return supportLoadMore;
    }


}
