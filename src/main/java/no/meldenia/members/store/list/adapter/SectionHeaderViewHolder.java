/*
 * Holds a section header view for the store list and sets its title whenever the adapter binds a
 * label position.
 */
package no.meldenia.members.store.list.adapter;

import android.support.v7.widget.RecyclerView;

import no.meldenia.members.store.list.view.StoreSectionHeaderView;

class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
    private StoreSectionHeaderView headerView;

    SectionHeaderViewHolder(StoreSectionHeaderView headerView) {
        super(headerView);
        this.headerView = headerView;
    }

    void bindHeaderView(String headerTitle){
        headerView.setTitle(headerTitle);
    }

}
