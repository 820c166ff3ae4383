/*
 * Browses folders starting from /sdcard. segments holds path pieces, each later piece written as
 * "/name". Joining the pieces gives the current path, and rebuildPath reloads the DirectoryLister
 * for it. goUp and enterFolder change segments and then reload the listing.
 */
package com.velvozo.protocol;

import java.util.LinkedList;

/**
 * 文件浏览器文件夹浏览
 *
 *
 */
public final class PathNavigator {

   /**
    * 文件浏览器分支集
    */
   public LinkedList segments = new LinkedList();
   /**
    * 文件浏览器目录集
    */
   private DirectoryLister listing;

   /**
    * 构造函数
    *
    */
   public PathNavigator() {
      segments.add("/sdcard");
      listing = new DirectoryLister();
      rebuildPath();
   }

   /**
    * 根据分支集构造完整路径
    *
    */
   private void rebuildPath() {
      String pathString = "";
      for (int i = 0; i < segments.size(); i++)
         pathString += (String) (segments.get(i));
      // For segments "/sdcard" and "/DCIM", this loads "/sdcard/DCIM/".
      listing.loadDirectory(pathString + "/");
   }

   /**
    * 返回上一层
    */
   public final int goUp() {
      // The root piece is never removed; 0 reports that nothing changed and 1 reports a move up.
      if (segments.size() == 1)
         return 0;

      segments.removeLast();
      rebuildPath();

      return 1;
   }

   /**
    * 进入指定文件夹
    */
   public final void enterFolder(int index) {
      // Indices at or above dirCount are ignored.
      if (index >= listing.dirCount)
         return;

      NamedIdEntry item = (NamedIdEntry)(listing.items.get(index));
      segments.add("/" + item.name);
      rebuildPath();
   }

   /**
    * 返回文件浏览器目录项数
    */
   public final int getItemCount() {
      // An empty listing is reloaded before counting.
      if (listing.items.size() == 0)
         rebuildPath();
      return listing.items.size();
   }

   /**
    * 返回文件浏览器指定目录项信息
    */
   public final NamedIdEntry getItem(int i) {
      return (NamedIdEntry)(listing.items.get(i));
   }

   /**
    * 返回文件浏览器当前路径
    */
   public final String getPath() {
      String pathString = "";
      for (int i = 0; i < segments.size(); i++)
         pathString += (String) (segments.get(i));
      return pathString;
   }


}
