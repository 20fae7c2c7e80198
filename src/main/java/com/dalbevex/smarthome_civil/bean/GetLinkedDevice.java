/*
 * Holds header strings, a main gateway sequence and a list of linkage scene records, each with an
 * id, a name and a status. Unlike most sibling beans, it has no State field.
 */
package com.dalbevex.smarthome_civil.bean;

import java.util.List;

/**
 * 获取联动情景
 */
public class GetLinkedDevice {

	private String Type;
	private String From;
	private String Identifier;
	private String MainGatewaySeq;
	/**
	 * The field shares its simple name with the nested type. In the declaration the type position
	 * resolves to the class, so the two names do not clash.
	 */
	private List<LinkedModelInfos> LinkedModelInfos;

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getFrom() {
		return From;
	}

	public void setFrom(String from) {
		From = from;
	}

	public String getIdentifier() {
		return Identifier;
	}

	public void setIdentifier(String identifier) {
		Identifier = identifier;
	}

	public String getMainGatewaySeq() {
		return MainGatewaySeq;
	}

	public void setMainGatewaySeq(String mainGatewaySeq) {
		MainGatewaySeq = mainGatewaySeq;
	}

	public List<LinkedModelInfos> getLinkedModelInfos() {
		return LinkedModelInfos;
	}

	public void setLinkedModelInfos(List<LinkedModelInfos> linkedModelInfos) {
		LinkedModelInfos = linkedModelInfos;
	}

	/**
	 * Static nested and not Serializable. LinkedModelStatus is a free-form string, so any check of
	 * a scene's state compares text.
	 */
	public static class LinkedModelInfos {
		/**
		 * 联动的主机ID
		 */
		private String LinkedModelId;
		/**
		 * 联动的名称
		 */
		private String LinkedModelName;
		/**
		 * 情景状态
		 */
		private String LinkedModelStatus;

		public String getLinkedModelStatus() {
			return LinkedModelStatus;
		}

		public void setLinkedModelStatus(String linkedModelStatus) {
			LinkedModelStatus = linkedModelStatus;
		}

		public String getLinkedModelName() {
			return LinkedModelName;
		}

		public void setLinkedModelName(String linkedModelName) {
			LinkedModelName = linkedModelName;
		}

		public String getLinkedModelId() {
			return LinkedModelId;
		}

		public void setLinkedModelId(String linkedModelId) {
			LinkedModelId = linkedModelId;
		}

	}

}
