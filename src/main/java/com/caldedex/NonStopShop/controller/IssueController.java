/*
 * Exposes a POST endpoint at /issue/update that reads an issue update from the JSON body, passes
 * it to the core service to change the issue state, and answers 200 with the text OK.
 */
package com.caldedex.NonStopShop.controller;

import com.caldedex.NonStopShop.data.dtos.IssueUpdateDTO;
import com.caldedex.NonStopShop.services.CoreService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/issue")
public class IssueController {

    private final CoreService coreService;

    public IssueController(CoreService coreService) {
        this.coreService = coreService;
    }

    @PostMapping("/update")
    public ResponseEntity<String> update(@RequestBody IssueUpdateDTO updateDTO){
        // If updateIssueState throws, the exception leaves this method and the OK response is
        // never built.
        coreService.updateIssueState(updateDTO);
        return ResponseEntity.ok("OK");
    }

}
