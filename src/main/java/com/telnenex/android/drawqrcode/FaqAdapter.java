/*
 * Supplies a fixed FAQ, held in code, to an expandable list: groupTitles holds the questions and
 * childTexts the answer paragraphs under each one. The two arrays are parallel, so groupTitles[i]
 * heads the row childTexts[i], and every count and lookup indexes them directly. Group rows and
 * child rows are built as the same plain dark-grey TextView, reusing convertView when one is
 * offered.
 */
package com.telnenex.android.drawqrcode;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

public class FaqAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the application context rather than the caller's, so the adapter keeps no reference to
     * an Activity.
     */
    private Context context;
    private String[] groupTitles = {"二维码好画么？", "如何手绘二维码？", "我想画的又快又好", "容错率是什么？"};
    /**
     * Rows may differ in length (1, 4, 4 and 1 here); a new question needs a matching row at the
     * same index, or getChildrenCount and getChild go out of bounds.
     */
    private String[][] childTexts = {{"二维码可以看成是一个正方形的网格，网格中的每个小格子不是黑色就是白色。手绘二维码其实就是在画正方形的格子，不需要特别高超的技术，只是需要你多点耐心把格子画整齐。"},
            {"1. 生成二维码\n输入你想要的内容，生成一个手绘二维码图片（tips：内容越多，二维码就越复杂，手绘难度也会增大）",
                    "2. 画格子\n依据生成二维码的尺寸，在纸上画出大小一样的正方形网格。例如尺寸为21*21的二维码，选3毫米作为一个格子的大小，那么需要画一个63*63毫米的正方形，然后以3毫米为分隔画出横竖线网格。（tips：格子大小3毫米只是参考，可大可小没有固定标准）",
                    "3. 标记需要涂色的格子\n手绘二维码图上的带有小原点的格子即是需要标记涂黑的格子，依据第一步生成的图在纸上对应的格子标记即可。",
                    "4. 涂色\n按照上一步的标记，将对应的格子涂黑即可完成手绘二维码。"},
            {"1. 生成二维码\n输入你想要的内容，生成一个手绘二维码图片",
                    "2. 打印\n把生成的手绘二维码图发送到电脑，新建一个word文档插入这个手绘的二维码图，调整好位置和大小，打印出来。没有条件打印机？请看“如何手绘二维码”……",
                    "3. 涂色\n带小原点的就是要涂黑的部分，这个没人可以帮你啦。",
                    "Tips：手绘可以做出来有心意的东西，手工打格子划线留下的痕迹什么的正是它的魅力所在，所以，你懂的。"},
            {"二维码具有容错功能，当二维码图片被遮挡一部分后，仍然可以被扫出来。这也就是为什么很多二维码中间都会有一个小头像仍然能被扫出来的原因啦。容错率7%，30%这些就是表示最大可以被遮挡污损的面积（三个角的方形定位点不可以被挡住哦）。所有当你不小心画错一两个格子的时候，其实是不影响最终的结果的。\n同样内容，容错率越高，二维码越复杂。对于新手来说，选择默认的7%就可以啦。"}};

    public FaqAdapter(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childTexts[groupPosition][childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups, since each group's first child is 0; this matches hasStableIds
        // returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView textView;
        // The cast relies on every recycled view coming from this adapter, which only ever creates
        // TextViews.
        if (convertView == null)
            textView = new TextView(this.context);
        else
            textView = (TextView) convertView;
        textView.setText(getChild(groupPosition, childPosition).toString());
        // Padding is in raw pixels: 96 on the left indents the text, with 16 above and below.
        textView.setPadding(96, 16, 0, 16);
        textView.setTextColor(Color.DKGRAY);
        return textView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childTexts[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return groupTitles.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null)
            textView = new TextView(this.context);
        else
            textView = (TextView) convertView;
        textView.setText(getGroup(groupPosition).toString());
        textView.setPadding(96, 16, 0, 16);
        textView.setTextColor(Color.DKGRAY);
        return textView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
