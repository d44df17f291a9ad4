package com.mivaro.snmessenger.http;

import java.util.List;

/**
 * Pairs one page of hits with the server's count. The list is null and the count is -1 when the
 * request did not return 200.
 */
public class SearchFriend$GetSearchFriendResult {
   final SearchFriend searchFriend;

   private int mCount;

   private List<SearchFriend$SearchResultItem> mList;

   public SearchFriend$GetSearchFriendResult(SearchFriend searchFriend, List list, int count){
      this.searchFriend = searchFriend;
      mList = list;
      mCount = count;
   }

   public int getCount(){
      return mCount;
   }

   public List<SearchFriend$SearchResultItem> getSearchResultItems(){
      return mList;
   }

   public void setCount(int count){
      mCount = count;
   }

   public void setSearchResultItems(List<SearchFriend$SearchResultItem> list){
      mList = list;
   }
}
