package swipelayout;

import java.util.List;

/**
 * 定义了一些更改SwipeLayout状态的方法
 */
public interface SwipeItemMangerInterface {

    /**
     * 打开指定的位置
     */
    public void openItem(int position);
    /**
     * 关闭指定的位置
     */
    public void closeItem(int position);
    /**
     * 关闭除指定项之外的所有打开项
     */
    public void closeAllExcept(SwipeLayout layout);
    /**
     * 获取当前打开列表中所有项目。
     */
    public List<Integer> getOpenItems();
    /**
     * 获取当前打开的swipelayout
     */
    public List<SwipeLayout> getOpenLayouts();
    /**
     * 删除当前展示项
     */
    public void removeShownLayouts(SwipeLayout layout);
    /**
     * 当前位置是否打开
     */
    public boolean isOpen(int position);
    /**
     * 设置SwipeView manager mode.
     */
    public void setMode(SwipeItemMangerImpl.Mode mode);
    /**
     * @return manager mode.
     */
    public SwipeItemMangerImpl.Mode getMode();
}
