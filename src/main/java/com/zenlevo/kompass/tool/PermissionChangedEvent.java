package com.zenlevo.kompass.tool;

/**
 * 用户去设置页修改权限时发出
 */
public class PermissionChangedEvent {
}
