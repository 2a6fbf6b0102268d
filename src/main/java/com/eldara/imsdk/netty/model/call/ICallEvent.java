package com.eldara.imsdk.netty.model.call;

/** A group call's state, classic (GroupCallNotifyEvent) or business (BizCallEvent). */
public interface ICallEvent {
}
