package tcm.jy.tcmandroidapp.Util;

import fire.cms.entity.Feedback;
import fire.cms.entity.User;

/**
 * Every method but logout returns its reply as a String. pageNo, pageSize, feedbackId and
 * historyId are boxed Integer, so callers can pass null. userId is a primitive long and cannot be
 * null.
 */
public interface IUserHessianService {
	/**
	 * 用户登陆
	 * 
	 * @param username
	 * @param password
	 * @return
	 */
	public String login(String username, String password);

	/**
	 * 用户注销
	 * 
	 * @param userId
	 */
	public void logout(long userId);

	/**
	 * 用户注册 username,password
	 * 
	 * @param user
	 * @return
	 */
	public String userRegister(User user);

	/**
	 * 用户修改个人信息
	 * 
	 * @param user
	 * @param userId
	 * @return
	 */
	public String userModifyInfo(User user, long userId);

	/**
	 * 修改用户密码
	 * 
	 * @return
	 */
	public String userModifyPassword(String oldPassword, String newPassword,
			long userId);

	/**
	 * 用户反馈
	 * 
	 * @param content
	 * @param userId
	 * @return
	 */
	public String feedback(long userId, String content);

	/**
	 * 用户反馈
	 * 
	 * @param feedback
	 * @param userId
	 * @return
	 */
	public String feedback2(long userId, Feedback feedback);

	/**
	 * 用户反馈详情
	 * 
	 * @param feedbackId
	 * @param userId
	 * @return
	 */
	public String userFeedbackDetail(long userId, Integer feedbackId);

	/**
	 * 我的反馈
	 * 
	 * @param userId
	 * @return
	 */
	public String userFeedbackList(long userId);

	/**
	 * 查询用户的识别历史
	 * 
	 * @param userId
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public String queyrHistories(long userId, Integer pageNo, Integer pageSize);

	/**
	 * 删除用户的搜索历史
	 * 
	 * @param userId
	 * @param historyId
	 * @return
	 */
	public String deleteHistory(long userId, Integer historyId);
}
