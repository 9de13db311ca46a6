/*
 * Stand-in for the app server's feedback entity (fire.cms.entity.Feedback), which the app sends
 * through Hessian in feedback2. Serializable so Hessian can carry it. Each rank enum lists its
 * values in the order 优, 良, 差, the order of FeedbackActivity's spinners.
 */
package fire.cms.entity;

import java.io.Serializable;
import java.util.Date;

public class Feedback implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum AccuracyRankEnum {
		GOOD("优"), FAIR("良"), POOR("差");

		private final String name;

		AccuracyRankEnum(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public enum SpeedRankEnum {
		GOOD("优"), FAIR("良"), POOR("差");

		private final String name;

		SpeedRankEnum(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public enum FriendlinessRankEnum {
		GOOD("优"), FAIR("良"), POOR("差");

		private final String name;

		FriendlinessRankEnum(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private String content;
	private Date createTime;
	private Date modifyTime;
	private AccuracyRankEnum accuracyRank;
	private SpeedRankEnum speedRank;
	private FriendlinessRankEnum friendlinessRank;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public AccuracyRankEnum getAccuracyRank() {
		return accuracyRank;
	}

	public void setAccuracyRank(AccuracyRankEnum accuracyRank) {
		this.accuracyRank = accuracyRank;
	}

	public SpeedRankEnum getSpeedRank() {
		return speedRank;
	}

	public void setSpeedRank(SpeedRankEnum speedRank) {
		this.speedRank = speedRank;
	}

	public FriendlinessRankEnum getFriendlinessRank() {
		return friendlinessRank;
	}

	public void setFriendlinessRank(FriendlinessRankEnum friendlinessRank) {
		this.friendlinessRank = friendlinessRank;
	}
}
