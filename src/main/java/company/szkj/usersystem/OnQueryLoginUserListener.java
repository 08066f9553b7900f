/*
 * Callback that a login-user query uses to hand back its loaded LoginUser.
 */
package company.szkj.usersystem;

public interface OnQueryLoginUserListener {
    //最后一个参数代表是否是新用户
    public void querySuccess(LoginUser loginUser, boolean isNewUser);
}
