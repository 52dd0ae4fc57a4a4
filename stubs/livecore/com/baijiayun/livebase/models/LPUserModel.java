// Stand-in for the live SDK's user model (com.baijiayun.livebase.models), not served.
package com.baijiayun.livebase.models;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.imodels.IUserModel;

public class LPUserModel extends LPDataModel implements IUserModel {
    public String userId;
    public String number;
    public String name;
    public LPConstants.LPUserType type = LPConstants.LPUserType.Student;
    public int group;

    public LPUserModel() {
    }

    public LPUserModel(String userId, String number, String name, LPConstants.LPUserType type) {
        this.userId = userId;
        this.number = number;
        this.name = name;
        this.type = type;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public LPConstants.LPUserType getType() {
        return type;
    }

    @Override
    public int getGroup() {
        return group;
    }
}
