/*
 * Callbacks that CoreService.updateIssueState invokes for issue errors and for issue commands.
 */
package com.caldedex.NonStopShop.services;

import com.caldedex.NonStopShop.data.dtos.IssueErrors;
import com.caldedex.NonStopShop.data.dtos.IssueUpdateCommand;

public interface IssueEventListener {
    void onIssueUpdateCommand(IssueUpdateCommand command);
    void onIssueError(IssueErrors error);
}
