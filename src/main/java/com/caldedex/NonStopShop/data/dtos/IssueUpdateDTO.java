package com.caldedex.NonStopShop.data.dtos;

import lombok.Data;

/**
 * Update from the core: a command, an error, or both.
 */
@Data
public class IssueUpdateDTO {
    private IssueUpdateCommand command;
    private IssueErrors error;
}
