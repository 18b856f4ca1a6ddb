package swipelayout;

/**
 * 针对ViewHolder和他们对应的SwipeLayout,实现一个自定义的适配器
 */
public interface SwipeAdapterInterface {

    /**
     * 返回指定位置SwipeLayout的资源Id
     */
    public int getSwipeLayoutResourceId(int position);
}
