/*
 * Holds one shared list of topic items and a derived sublist of the items whose topic allows
 * publishing. Both mutators rebuild the sublist from the full list, so the two stay in step. The
 * getters return the live lists rather than copies, so callers see every later append or replace.
 */
package com.gartedor.free2017.ui.topic;

import com.gartedor.free2017.data.model.Topic;
import com.gartedor.free2017.ui.listitem.impl.TopicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存话题列表，以及其中可以发表的话题列表
 */
public class TopicListManager {

	private static TopicListManager instance;
	private ArrayList<TopicItem> topicList = new ArrayList<>();//话题列表
	private ArrayList<TopicItem> publishTopicList = new ArrayList<>();//支持发表的话题列表
	
	
	private TopicListManager(){
		
	}
	
	/**
	 * Creates the single instance lazily on the first call; later calls return the same object
	 * along with everything it has accumulated.
	 */
	public static TopicListManager getInstance(){
		if (instance == null) {
			instance = new TopicListManager();
		}
		
		return instance;
	}
	
	/**
	 * 追加数据
	 */
	public boolean appendList(List<TopicItem> list){
		
		boolean ret = false;
		
		if (list != null && !list.isEmpty()) {
			//追加列表
			this.topicList.addAll(list);
			
			//更新支持发表的列表
			publishTopicList.clear();
			// The publishable list is rebuilt from the whole accumulated list, not just the new
			// page. The contains check keeps an item that appears twice in the full list from
			// being added twice here.
			for (TopicItem item : topicList) {
				Topic topic = item.getData();
				if (topic.canPublish() && !publishTopicList.contains(item)) {
					publishTopicList.add(item);
				}
			}
			
		}

		return ret;

	}
	
	public ArrayList<TopicItem> getPublishTopicList() {
		return publishTopicList;
	}

	public ArrayList<TopicItem> getTopicList() {
		return topicList;
	}

	/**
	 * 清除之前数据，直接赋值
	 */
	public boolean replaceList(List<TopicItem> list){

		topicList.clear();
		publishTopicList.clear();
		boolean ret = false;
		
		if (list != null && !list.isEmpty()) {
			//追加列表
			this.topicList.addAll(list);
			
			//更新支持发表的列表
			for (TopicItem item : topicList) {
				Topic topic = item.getData();
				if (topic.canPublish() && !publishTopicList.contains(item)) {
					publishTopicList.add(item);
				}
			}
			ret = true;
		}
		
	
		return ret;

	}


}
